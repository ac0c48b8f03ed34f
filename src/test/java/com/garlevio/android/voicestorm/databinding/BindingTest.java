/*
 * Checks the generated data-binding classes under Robolectric. Setting an activity's content
 * through DataBindingUtil must return a binding whose view fields are the same objects the
 * activity finds by id. For an inflated binding, its colour variable must reach the first child's
 * background, and a null colour must fall back to the primary colour.
 */
package com.garlevio.android.voicestorm.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data-binding layer: the mapper finds a layout's binding, and setters reach the views. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    @Test
    public void setContentViewReturnsTheLayoutsBindingWithItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // DataBindingUtil sets the layout as the activity's content and returns its binding, so
        // the fields must be the very views found by id, hence assertSame rather than
        // assertEquals.
        SplashBinding binding = DataBindingUtil.setContentView(activity, R.layout.splash);

        assertSame(activity.findViewById(R.id.logo), binding.logo);
        assertSame(activity.findViewById(R.id.title), binding.title);
    }

    @Test
    public void aboutColourFallsBackToPrimaryWhenNull() {
        Context context = RuntimeEnvironment.getApplication();
        AboutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.about, null, false);
        ViewGroup root = (ViewGroup) binding.getRoot();

        binding.setColorValue(null);
        // Binding setters only schedule the change; executePendingBindings applies it now, so the
        // background can be read on the next line.
        binding.executePendingBindings();
        assertEquals(context.getResources().getColor(R.color.primary),
                ((ColorDrawable) root.getChildAt(0).getBackground()).getColor());

        binding.setColorValue(Color.RED);
        binding.executePendingBindings();
        assertEquals(Color.RED, ((ColorDrawable) root.getChildAt(0).getBackground()).getColor());
    }
}
