package com.garlevio.android.voicestorm.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;

import com.sage.voices.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntentUtils {

    /**
     * Matched in createChooserIntent against each client's package name and its label; the label
     * is lower-cased before the check, so these entries are kept in lower case.
     */
    final static String[] socialAppNames = {"facebook", "linkedin", "twitter", "voicestorm"};

    /**
     * Create default Intent for email-message sending.
     *
     * @param subject       the subject of the message.
     * @param content       the content of the message.
     * @param emailList     string array with the recipient emails.
     * @param attachmentUri Uri of the attachemnt shared with the message.
     * @return email Intent.
     */
    public static Intent createEmailIntent(CharSequence subject, CharSequence content,
                                           CharSequence[] emailList,
                                           @Nullable Uri attachmentUri) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The action is replaced here, so the intent is finally sent as ACTION_SENDTO.
        emailIntent.setAction(Intent.ACTION_SENDTO);
        // A mailto URI with no address makes only email clients resolve; recipients travel in
        // EXTRA_EMAIL instead.
        emailIntent.setData(Uri.parse("mailto:"));

        Bundle attributes = new Bundle();
        // The subject must not be null, since toString() is called on it.
        attributes.putString(Intent.EXTRA_SUBJECT, subject.toString());
        attributes.putCharSequence(Intent.EXTRA_TEXT, content);
        // Recipients are attached only when the first entry is a non-empty String; the later
        // entries are not checked.
        if (emailList != null && emailList.length != 0 && emailList[0] != null &&
                !((String) emailList[0]).isEmpty()) {
            attributes.putCharSequenceArray(Intent.EXTRA_EMAIL, emailList);
        }
        // EXTRA_HTML_TEXT exists from API 16; only styled content gets an HTML copy next to the
        // plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (content instanceof Spanned)) {
            attributes.putString(Intent.EXTRA_HTML_TEXT, Html.toHtml((Spanned) content));
        }

        if (attachmentUri != null) {
            attributes.putParcelable(Intent.EXTRA_STREAM, attachmentUri);
        }

        emailIntent.putExtras(attributes);

        return emailIntent;
    }

    /**
     * Creates a plain send Intent, open to every app that shares text (or an image): the subject,
     * the text, optional recipients and an optional image Uri.
     */
    public static Intent buildShareIntent(CharSequence subject, CharSequence text,
                                          @Nullable String[] emailList, @Nullable Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(imageUri != null ? "image/*" : "text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (emailList != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, emailList);
        }
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        return intent;
    }

    /**
     * Creates a chooser Intent for sharing a subject and text. The common social clients
     * are always excluded from the list.
     *
     * @param activity        the activity used to query the installed clients.
     * @param subject         the subject to share.
     * @param content         the text to share.
     * @param withGmail       whether email clients are offered.
     * @param clientPick      whether the other plain text clients are offered.
     * @param includedIntents optional intents added to the chooser list.
     * @return the chooser Intent, or an empty Intent if neither switch is set.
     */
    public static Intent createShareIntent(Activity activity,
                                           CharSequence subject, CharSequence content,
                                           boolean withGmail, boolean clientPick,
                                           Intent... includedIntents) {
        Intent sendIntent = new Intent();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);

        // Both switches on offers all plain-text clients; only withGmail offers only mailto
        // clients; only clientPick offers plain-text clients minus every mailto client.
        if (withGmail == true && clientPick == true) {
            // Share as plain text with every client except the social ones.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            return createChooserIntent(activity, sendIntent, null, socialAppNames, includedIntents);
        } else if (withGmail == true && clientPick == false) {
            // Create the email-only chooser.
            sendIntent.setAction(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("mailto:"));

            return createChooserIntent(activity, sendIntent, null, socialAppNames, includedIntents);
        } else if (clientPick == true) {
            // Share as plain text, excluding the email clients.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            // Used only to look up the email clients, whose packages are then dropped from the
            // plain-text list.
            Intent gmailIntent = new Intent(Intent.ACTION_SENDTO);
            gmailIntent.setData(Uri.parse("mailto:"));

            return createChooserIntent(activity, sendIntent, gmailIntent,
                socialAppNames, includedIntents);
        } else {
            // Not a chooser: with both switches off there is nothing to offer.
            return new Intent();
        }
    }

    /**
     * Creates a chooser intent with the installed clients that match #targetIntent,
     * leaving out clients whose package or label matches #excludedPackages and clients
     * that also handle #excludeIntent.
     *
     * @param activity         the target activity for the Chooser.
     * @param targetIntent     the intent used to discover the clients.
     * @param excludeIntent    optional intent whose handling clients are excluded.
     * @param excludedPackages names matched against the package name or client label.
     * @param includedIntents  optional intents added to the chooser list.
     * @return the chooser intent with the discovered & filtered intents within.
     */
    private static Intent createChooserIntent(@NonNull Activity activity, @NonNull Intent targetIntent, Intent excludeIntent,
                                              String excludedPackages[], Intent ... includedIntents) {
        // Collect the packages of all clients that handle #excludeIntent.
        Set<String> excludedPackagesUnion = new HashSet<>();
        // Exclusion is by package, so an app with any mailto activity loses all its entries.
        if (excludeIntent != null) {
            List<ResolveInfo> excludedIntents = activity.getPackageManager()
                    .queryIntentActivities(excludeIntent, 0);
            for (int i = 0; i < excludedIntents.size(); i++) {
                excludedPackagesUnion.add(excludedIntents.get(i).activityInfo.packageName);
            }
        }

        // Create a parallel set of filtered client intents that match the #targetIntent filter.
        List<ResolveInfo> resolvedIntents = activity.getPackageManager()
                .queryIntentActivities(targetIntent, 0);
        List<Intent> extraIntents = new ArrayList<>();
        // Included intents go in first and null entries are skipped.
        for (Intent i : includedIntents) {
            if (i != null) {
                extraIntents.add(i);
            }
        }
        for (int i = 0; i < resolvedIntents.size(); i++) {
            ResolveInfo resolveInfo = resolvedIntents.get(i);
            String packageName = resolveInfo.activityInfo.packageName;
            // The package name and the lower-cased label are both checked against
            // excludedPackages.
            if (!Utilities.containsAnyOf(excludedPackages, packageName, resolveInfo.loadLabel(activity.getPackageManager()).toString().toLowerCase()) &&
                    !excludedPackagesUnion.contains(packageName)) {
                Intent intent = new Intent(targetIntent.getAction());
                // The explicit component makes each entry start exactly one activity.
                intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                intent.setPackage(packageName);
                intent.setDataAndType(targetIntent.getData(), targetIntent.getType());
                intent.putExtras(targetIntent.getExtras());
                extraIntents.add(intent);
            }
        }

        Intent selectorIntent;
        if (extraIntents.size() > 0) {
            // Create a chooser with the last intent as primary and the rest as initial intents.
            Intent primaryIntent = extraIntents.remove(extraIntents.size() - 1);
            Intent[] extraIntentArray = extraIntents.toArray(new Intent[extraIntents.size()]);
            selectorIntent = Intent.createChooser(primaryIntent, activity.getString(R.string.dialog_title_share));
            selectorIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntentArray);
        } else {
            // Nothing matched and nothing was included: the chooser holds an empty intent.
            selectorIntent = Intent.createChooser(new Intent(), activity.getString(R.string.dialog_title_share));
        }

        return selectorIntent;
    }

    /**
     * Create chooser Intent for sharing an image, excluding the common social share clients.
     *
     * @param sourceActivity       the source activity.
     * @param imageUriToShare the image Uri to pass to the intent.
     * @return the chooser Intent.
     */
    public static Intent createImageShareIntent(Activity sourceActivity, Uri imageUriToShare) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUriToShare);
        intent.setType("image/*");

        // No included intents, so only the installed image clients are listed.
        Intent chooserIntent = createChooserIntent(sourceActivity, intent, null, socialAppNames);
        // Replaces the title that createChooser already put in EXTRA_TITLE.
        chooserIntent.putExtra(Intent.EXTRA_TITLE, sourceActivity.getString(R.string.share_sheet_image_only));

        return chooserIntent;
    }

}
