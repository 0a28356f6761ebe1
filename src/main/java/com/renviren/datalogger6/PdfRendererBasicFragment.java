package com.renviren.datalogger6;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.nio.ByteBuffer;

/**
 * One page of a PDF document. PdfDocumentPagerAdapter renders the page with Android's PdfRenderer
 * and passes its pixels in the arguments ("bitmapWidth", "bitmapHeight", "bitmapConfig",
 * "bitmapBytes"); this fragment rebuilds the bitmap, drops the pixels from its arguments and
 * shows it.
 * Activities that contain this fragment must implement the
 * {@link PdfRendererBasicFragment.OnFragmentInteractionListener} interface.
 */
public class PdfRendererBasicFragment extends Fragment {

    private ImageView pageImage;
    private Bitmap pageBitmap = null;

    private OnFragmentInteractionListener mListener;

    public PdfRendererBasicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without pixels, the page stays blank.
        Bundle args = getArguments();
        if (args != null && args.getByteArray("bitmapBytes") != null) {
            int width = args.getInt("bitmapWidth");
            int height = args.getInt("bitmapHeight");
            Bitmap.Config config = Bitmap.Config.valueOf(args.getString("bitmapConfig", Bitmap.Config.ARGB_8888.name()));
            pageBitmap = Bitmap.createBitmap(width, height, config);
            pageBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(args.getByteArray("bitmapBytes")));
            // The pixels would go into the saved state with the arguments, far past what a saved
            // state may hold; the fragment is kept across a recreation with its bitmap instead.
            args.remove("bitmapBytes");
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pdf_renderer_basic, container, false);
        pageImage = (ImageView) v.findViewById(R.id.pdfPageImage);
        if (pageBitmap != null) {
            pageImage.setImageBitmap(pageBitmap);
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener. Otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
