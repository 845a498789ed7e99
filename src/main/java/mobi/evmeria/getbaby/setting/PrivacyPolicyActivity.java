/*
 * Shows the privacy policy web page in a WebView under a toolbar whose up arrow closes the screen.
 * onCreate finds the views first, because setupWebView needs them. setupWebView then installs the
 * toolbar as the action bar, sets up the clients and starts loading. The progress bar stays
 * visible until loading reports completion.
 */
package mobi.evmeria.getbaby.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import mobi.evmeria.getbaby.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        initViews();

        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupWebView closes the screen; other items go to the
            // default handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.privacy_policy));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
    }

    private void setupWebView() {
        // The toolbar has to be the support action bar before getSupportActionBar can return it to
        // enable the up arrow.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100. The bar is hidden at completion, and nothing here
                // shows it again for later navigations.
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Turns off storing passwords and form data entered in the page.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webView.loadUrl("http://policy-site.example/privacy.html");
    }
}
