package com.renviren.datalogger6;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.view.PdfDocumentPagerAdapter;

/**
 * Help viewer. The "helpType" extra picks what is shown:
 * "page": the help page that AppUtils.getHelpForPage gives for the "pageClass" extra (a screen's
 * simple name), from the app's help assets;
 * "pdf": a downloaded document from the app's Documents folder ("pdfFileName", "pdfLocale"), one
 * page per tab through PdfDocumentPagerAdapter;
 * "dragVideo" and "shiftSeqVideo": the drag measurement and shift sequence videos.
 * Any other or missing type shows an empty screen. The left button closes it.
 */
public class HelpActivity extends BaseActivity implements PdfRendererBasicFragment.OnFragmentInteractionListener {

    /**
     * Help pages are bundled assets under this folder, named as AppUtils.getHelpForPage returns
     * them.
     */
    private static final String HELP_ASSET_URL = "file:///android_asset/help/";

    private WebView helpWebView;
    private VideoView helpVideoView;
    private ViewPager helpDocumentPager;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_help);

        titleView.setText(R.string.help_title);
        subtitleView.setText("");

        buttonLeft.setText(R.string.back);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);

        helpWebView = (WebView) findViewById(R.id.helpWebView);
        helpVideoView = (VideoView) findViewById(R.id.helpVideoView);
        helpDocumentPager = (ViewPager) findViewById(R.id.helpDocumentPager);

        helpWebView.setVisibility(View.GONE);
        helpVideoView.setVisibility(View.GONE);
        helpDocumentPager.setVisibility(View.GONE);

        Intent intent = getIntent();
        String helpType = intent.getStringExtra("helpType");

        if ("page".equals(helpType)) {
            String pageClass = intent.getStringExtra("pageClass");
            String htmlFile = pageClass != null ? AppUtils.getHelpForPage(pageClass) : null;
            if (htmlFile != null) {
                subtitleView.setText(R.string.help_page_subtitle);
                helpWebView.setVisibility(View.VISIBLE);
                helpWebView.loadUrl(HELP_ASSET_URL + htmlFile);
            }
        } else if ("pdf".equals(helpType)) {
            // The adapter reads "pdfFileName" and "pdfLocale" and adds the locale prefix that the
            // download gave the stored file.
            subtitleView.setText(R.string.help_manual_subtitle);
            helpDocumentPager.setVisibility(View.VISIBLE);
            helpDocumentPager.setAdapter(new PdfDocumentPagerAdapter(this, getSupportFragmentManager(), intent.getExtras()));
        } else if ("dragVideo".equals(helpType)) {
            subtitleView.setText(R.string.help_drag_subtitle);
            playVideo(R.raw.help_drag);
        } else if ("shiftSeqVideo".equals(helpType)) {
            subtitleView.setText(R.string.help_shift_sequence_subtitle);
            playVideo(R.raw.help_shift_sequence);
        }
    }

    private void playVideo(int rawVideoId) {
        helpVideoView.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(helpVideoView);
        helpVideoView.setMediaController(mediaController);
        helpVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + rawVideoId));
        helpVideoView.start();
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        if (helpVideoView != null && helpVideoView.isPlaying()) {
            helpVideoView.pause();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {}
}
