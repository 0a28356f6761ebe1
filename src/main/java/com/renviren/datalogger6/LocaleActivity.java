/*
 * Lets the user pick one of five languages and saves the choice as a two-letter code through
 * AppPrefs.setPreferredLanguage when Done is pressed. The views' selected state acts as a
 * single-choice marker. onResumeInternal seeds it from LocaleUtils.getLanguage, and each language
 * click moves it through selectButton. Done reads which button is selected, saves the code and
 * finishes. JointSettingsFragment launches this activity and shows the result on its next resume.
 */
package com.renviren.datalogger6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.LocaleUtils;
import com.renviren.datalogger6.util.ScUtils;

public class LocaleActivity extends BaseActivity implements View.OnClickListener {
    private Button englishButton = null;
    private Button spanishButton = null;
    private Button russianButton = null;
    private Button portugueseButton = null;
    private Button swedishButton = null;

    @Override
    protected void onCreateInternal(final Bundle savedInstanceState) {
        // titleView, subtitleView and the two header buttons are inherited from BaseActivity.
        // setContentView has to run before the findViewById calls below, otherwise they would not
        // find this layout's buttons.
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_locale);

        // Setup the header text, subtext, and button text
        titleView.setText(R.string.language);
        subtitleView.setText(R.string.select_preferred_language);
        // Only the right header button is shown, labelled Done. It shares this activity's click
        // handler with the language buttons.
        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.done);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        englishButton = (Button)findViewById(R.id.englishButton);
        if (englishButton != null) {
            englishButton.setOnClickListener(this);
        }

        spanishButton = (Button)findViewById(R.id.spanishButton);
        if (spanishButton != null) {
            spanishButton.setOnClickListener(this);
        }

        russianButton = (Button)findViewById(R.id.russianButton);
        if (russianButton != null) {
            russianButton.setOnClickListener(this);
        }

        portugueseButton = (Button)findViewById(R.id.portugueseButton);
        if (portugueseButton != null) {
            portugueseButton.setOnClickListener(this);
        }

        swedishButton = (Button)findViewById(R.id.swedishButton);
        if (swedishButton != null) {
            swedishButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // Reapplied on every resume, so a choice the user tapped but did not confirm is replaced
        // by the language LocaleUtils reports when the activity comes back. If ScUtils.isNonBlank
        // rejects that language, the selection is left as it is.
        String locale = LocaleUtils.getLanguage();
        if (ScUtils.isNonBlank(locale)) {
            selectButton(locale);
        }
    }

    /**
     * Routes left-header clicks through the same id dispatch that every other click uses.
     */
    @Override
    public void navLeftClick(final View v) {
        onClick(v);
    }

    @Override
    public void onClick(final View v) {
        // On Done, the first selected button is saved, checked in the order English, Spanish,
        // Russian, Portuguese, Swedish. If none is selected, for example when the current language
        // was "fr", nothing is written and the activity still finishes.
        if (v.getId() == buttonRight.getId()) {
            if (englishButton.isSelected()) {
                AppPrefs.setPreferredLanguage("en");
            } else if (spanishButton.isSelected()) {
                AppPrefs.setPreferredLanguage("es");
            } else if (russianButton.isSelected()) {
                AppPrefs.setPreferredLanguage("ru");
            } else if (portugueseButton.isSelected()) {
                AppPrefs.setPreferredLanguage("pt");
            }else if (swedishButton.isSelected()) {
                AppPrefs.setPreferredLanguage("sv");
            }

            finish();
        } else if (v.getId() == englishButton.getId()) {
            selectButton("en");
        } else if (v.getId() == spanishButton.getId()) {
            selectButton("es");
        } else if (v.getId() == russianButton.getId()) {
            selectButton("ru");
        } else if (v.getId() == portugueseButton.getId()) {
            selectButton("pt");
        } else if (v.getId() == swedishButton.getId()) {
            selectButton("sv");
        }
    }

    /**
     * Matches by prefix, so "en_US" selects English. It sets all five buttons so that only one
     * stays selected. A language with no matching prefix leaves every button as it was.
     */
    private void selectButton(final String locale) {
        if (locale.startsWith("en")) {
            englishButton.setSelected(true);
            spanishButton.setSelected(false);
            russianButton.setSelected(false);
            portugueseButton.setSelected(false);
            swedishButton.setSelected(false);
        } else if (locale.startsWith("es")) {
            englishButton.setSelected(false);
            spanishButton.setSelected(true);
            russianButton.setSelected(false);
            portugueseButton.setSelected(false);
            swedishButton.setSelected(false);
        } else if (locale.startsWith("ru")) {
            englishButton.setSelected(false);
            spanishButton.setSelected(false);
            russianButton.setSelected(true);
            portugueseButton.setSelected(false);
            swedishButton.setSelected(false);
        } else if (locale.startsWith("pt")) {
            englishButton.setSelected(false);
            spanishButton.setSelected(false);
            russianButton.setSelected(false);
            portugueseButton.setSelected(true);
            swedishButton.setSelected(false);
        } else if (locale.startsWith("sv")) {
            englishButton.setSelected(false);
            spanishButton.setSelected(false);
            russianButton.setSelected(false);
            portugueseButton.setSelected(false);
            swedishButton.setSelected(true);
        }
    }

}
