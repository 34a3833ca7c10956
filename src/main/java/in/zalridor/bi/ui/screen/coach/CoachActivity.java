/*
 * Onboarding screen that, after the base create step, sets its layout, makes the link phrase
 * inside the terms sentence clickable, and fills a list with the available app languages. Item
 * clicks and list scrolling go to separate listener objects built with the activity. getEnv
 * exposes the shared environment to those classes.
 */
package in.zalridor.bi.ui.screen.coach;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppLocale;
import unnamed.LanguageAdapter;
import unnamed.LanguageListScrollListener;
import unnamed.LanguageSelectedListener;
import unnamed.MuEnvironment;
import unnamed.TermsClickableSpan;

public class CoachActivity extends BasicBaseActivity {

  private final static MuEnvironment mu = MuEnvironment.get("CoachActivity");

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  public final static MuEnvironment getEnv() {
    return mu;
  }

  @Override
  public boolean onMuCreate(Bundle b, Json data) {
    if (!super.onMuCreate(b, data)) {
      return false;
    }
    setScreen(R.layout.act_onboard_coach);
    setupLinkText();
    setupLanguageList();
    return true;
  }

  private void setupLanguageList() {
    ArrayList<AppLocale> appLocaleList = AppLocale.getLanguages();
    LanguageAdapter languageAdapter = new LanguageAdapter(this, this, appLocaleList);
    ListView languageList = (ListView) findViewById(R.id.lv_language);
    languageList.setAdapter(languageAdapter);
    languageList.setOnItemClickListener(new LanguageSelectedListener(this, languageAdapter));
    languageList.setOnScrollListener(new LanguageListScrollListener(this));
  }

  private void setupLinkText() {
    final TextView tvTermsSpan = (TextView) findViewById(R.id.tv_onboard_coach_footer);
    String linkStr = getString(R.string.terms_of_use);
    // terms_text is a format string that takes the link phrase as its argument, so the phrase
    // normally appears inside the final sentence.
    final String TERMS_TEXT = getResources().getString(R.string.terms_text, linkStr);
    // The link movement method is what delivers clicks to the span, and the SPANNABLE buffer type
    // is what makes the cast to Spannable below hold.
    tvTermsSpan.setMovementMethod(LinkMovementMethod.getInstance());
    tvTermsSpan.setText(TERMS_TEXT, TextView.BufferType.SPANNABLE);
    tvTermsSpan.setHighlightColor(Color.BLUE);
    Spannable spannable = (Spannable) tvTermsSpan.getText();
    BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
    iterator.setText(TERMS_TEXT);
    int start = 0;
    int end;
    // If the localized sentence lacks the phrase, the whole text from 0 to its length becomes the
    // link; e.g. "Accept Terms of Use" with "Terms of Use" gives start 7 and end 19.
    if (TERMS_TEXT.contains(linkStr)) {
      start = TERMS_TEXT.indexOf(linkStr);
      end = start + linkStr.length();
    } else {
      end = TERMS_TEXT.length();
    }
    ClickableSpan clickSpan = createClickableSpan(TERMS_TEXT.substring(start, end), start, end);
    // With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span and text inserted at the
    // end does not.
    spannable.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
  }

  private ClickableSpan createClickableSpan(String term, int start, int end) {
    return new TermsClickableSpan(this, term, start, end);
  }

  @Override
  public String getAoiScreenName() {
    return "cch";
  }
}
