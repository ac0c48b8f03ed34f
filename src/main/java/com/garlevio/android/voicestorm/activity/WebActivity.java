/*
 * Activity hosting a single WebFragment that shows the URL passed in its intent, with the action
 * bar's Up button acting as Back.
 */
package com.garlevio.android.voicestorm.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.sage.voices.R;

public class WebActivity extends HelperActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Display the currently selected fragment.
        if (getSupportFragmentManager().findFragmentByTag("WebFragment") == null) {
            // With no HTML passed, WebFragment.newInstance throws IllegalArgumentException if the
            // URL extra is missing or empty.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, WebFragment.newInstance(getIntent().getStringExtra("com.garlevio.android.voicestorm.PostUrl"), null), "WebFragment").commit();
        }
        applyToolbarTint();
    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
