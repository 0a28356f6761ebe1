package com.renviren.datalogger6.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renviren.datalogger6.PdfRendererBasicFragment;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.ScUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Renders one PDF page per tab to a bitmap and passes its raw pixels to the fragment in the
 * arguments. The renderer exists only when openRenderer found the file.
 */
public class PdfDocumentPagerAdapter extends FragmentStatePagerAdapter {

    private String fileName = "";
    private String fileLocale = "";
    private boolean isLocalResource = false;

    /**
     * A {@link PdfRenderer} for use in rendering the page.
     */
    private PdfRenderer mPdfRenderer;

    /**
     * {@link ParcelFileDescriptor} of the PDF file.
     */
    private ParcelFileDescriptor mFileDescriptor;

    /**
     * {@link PdfRenderer.Page} for the current page.
     */
    private PdfRenderer.Page mCurrentPage;


    public PdfDocumentPagerAdapter(Activity context, FragmentManager fm, Bundle bundle) {
        super(fm);
        fileName = bundle.getString("pdfFileName");
        fileLocale = bundle.getString("pdfLocale");
        isLocalResource = bundle.getBoolean("isLocalResource");

        try {
            openRenderer(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mPdfRenderer == null ? 0 : mPdfRenderer.getPageCount();
    }

    @Override
    public Fragment getItem(int position) {

        // The page is rendered when the tab is requested. getPage closes the previous page, so
        // only one is open at a time.
        Bitmap bitmap = getPage(position);
        if(bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // rowBytes times height covers all pixel data, including any row padding. A
            // 979-px-wide ARGB_8888 row takes 3916 bytes.
            ByteBuffer byteBuff = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight()); //Calculate the size
            bitmap.copyPixelsToBuffer(byteBuff);

            PdfRendererBasicFragment mPdfRendererBasicFragment = new PdfRendererBasicFragment();
            Bundle args = new Bundle();
            args.putInt("page", position);
            args.putInt("bitmapWidth", width);
            args.putInt("bitmapHeight", height);
            // Width, height and config name let the fragment rebuild a bitmap with the same pixel
            // format.
            args.putString("bitmapConfig", bitmap.getConfig().name());
            args.putByteArray("bitmapBytes", byteBuff.array());
            mPdfRendererBasicFragment.setArguments(args);
            return mPdfRendererBasicFragment;
        }
        return null;
    }

    private void openRenderer(Context context) throws IOException {
        File file = null;
        if(!isLocalResource) {
            File rootDocDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            // Non-English documents are stored with a locale prefix
            String localeFileName = ScUtils.isNonBlank(fileLocale) ?
                    (fileLocale.equalsIgnoreCase("en") ? fileName : fileLocale + "_" + fileName) : fileName;
            // For example, locale "fr" with "manual.pdf" opens "fr_manual.pdf". A blank locale or
            // "en" uses the bare name.
            file = new File(rootDocDir, localeFileName);
        }
        else {
            // Only this bundled name is handled. Any other local name leaves file null, so no
            // renderer is opened.
            if(fileName.equals("iseries_levels.pdf")) {
                // The renderer opens a file descriptor, so the raw resource is first copied to a
                // real file in the cache.
                file = new File(context.getCacheDir(), fileName);
                copyToCache(
                        file,
                        R.raw.iseries_levels,
                        context
                );
            }
        }

        // Create a new renderer
        if(file != null && file.exists()) {
            // The renderer keeps this read-only descriptor open, and closeRenderer closes both.
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        }
    }

    // Copies a raw resource into the given file unless the file already exists
    void copyToCache(File destinationFile, int resourceId, Context context) throws IOException {
        if(!destinationFile.exists()) {
            InputStream is = context.getResources().openRawResource(resourceId);

            FileOutputStream out = new FileOutputStream(destinationFile);

            // Transfer bytes from inputFile to outputFile
            byte[] buffer = new byte[1024];
            int length;

            // -1 marks the end of the stream. Only the bytes actually read are written.
            while ((length = is.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

            // Close the streams
            is.close();
            out.close();
        }
    }

    /**
     * Closes the {@link PdfRenderer} and related resources.
     *
     * @throws IOException When the PDF file cannot be closed.
     */
    private void closeRenderer() throws IOException {
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        mPdfRenderer.close();
        mFileDescriptor.close();
    }

    /**
     * Creates a new page for the given index. Disposes the previous page if necessary
     *
     * @param index The page index.
     * @return If the index is valid, creates a new page and returns it. Otherwise returns null.
     */
    private Bitmap getPage(int index) {
        if (mPdfRenderer.getPageCount() <= index) {
            return null;
        }
        // Close the current page before opening another one.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer.openPage(index);
        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap mBitmap = Bitmap.createBitmap((int)((double)mCurrentPage.getWidth() * 1.6), (int)((double)mCurrentPage.getHeight() * 1.6), Bitmap.Config.ARGB_8888);
        mCurrentPage.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        return mBitmap;
    }
}
