package com.garlevio.android.voicestorm.activity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that a {@link Callback} invokes by name through reflection, so it must be kept
 * (and not renamed) even though no code calls it directly.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface CallbackKeep {
}
