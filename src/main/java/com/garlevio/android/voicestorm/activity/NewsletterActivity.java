/*
 * Shows one newsletter inside a WebFragment. The hosted fragment reads the newsletter id and an
 * optional broadcast id from the intent, then uses the cached newsletter or fetches it in a
 * background job and caches the result. Links in the content that match the article or share
 * patterns open app screens instead of loading in the web view. After the content is shown the
 * broadcast notification is acknowledged; a failed fetch is either handed to performRequest, which
 * may retry it, or shown as an error message.
 */
package com.garlevio.android.voicestorm.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.DsApiWebViewClient;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.notification.NotificationTaskFragment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiNewsletter;
import com.sage.voices.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsletterActivity extends HelperActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new NewsletterFragment())
                .commit();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override protected int getTitleRes()
    {
        return -1;
    }

    public static class NewsletterFragment extends ProgressFragment
    {
        String newsletterId;
        Long broadcastId;

        @Nullable
        @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            super.onCreateView(inflater, container, savedInstanceState);

            newsletterId = getActivity().getIntent().getStringExtra("BUNDLE_NEWSLETTER_ID");
            // -1 marks a missing broadcast id; the fetch then sends null instead.
            broadcastId = getActivity().getIntent().getLongExtra("com.garlevio.android.voicestorm.BroadcastId", -1L);

            DsApiNewsletter newsletter = Caches.getNewsletter(newsletterId);
            if(newsletter == null)
            {
                fetchNewsletter();
            }
            else
            {
                showNewsletter(newsletter);
            }

            return getRootView();
        }

        private void showNewsletter(DsApiNewsletter newsletter)
        {
            WebFragment webFragment = WebFragment.newInstance(null, newsletter.content);
            // Added to the same container through this fragment's manager; commitAllowingStateLoss
            // does not throw if state was already saved, which can happen when this runs from the
            // network result.
            getFragmentManager().beginTransaction().add(R.id.container, webFragment).commitAllowingStateLoss();
            webFragment.setWebViewClient(new DsApiWebViewClient()
            {
                // These fields persist across link clicks; the builder is reused, so each click
                // overwrites the same keys.
                Matcher matcher;
                BundleBuilder bb = new BundleBuilder();
                ActivityHelper.ActivityType activityType = null;

                @Override public boolean shouldOverrideUrlLoading(WebView webView, String s)
                {
                    super.shouldOverrideUrlLoading(webView, s);

                    boolean handled = false;
                    // Reset per URL so a type from an earlier link is never launched again.
                    activityType = null;

                    matcher = articlePattern.matcher(s);
                    if(matcher.find())
                    {
                        bb.putString("com.garlevio.android.voicestorm.PostId", matcher.group(1));
                        // The flag is matched anywhere in the URL, so either an article link opens
                        // discussions or the full post.
                        if(s.contains("showDiscussions=True"))
                        {
                            activityType = ActivityHelper.ActivityType.ViewDiscussions;
                        }
                        else
                        {
                            activityType = ActivityHelper.ActivityType.ViewPostFull;
                        }
                    }
                    else
                    {
                        // The share pattern is tried only when the article pattern did not match.
                        matcher = newsletterSharePattern.matcher(s);
                        if(matcher.find())
                        {
                            bb.putString("com.garlevio.android.voicestorm.PostId", matcher.group(1));
                            activityType = ActivityHelper.ActivityType.SharePost;
                        }
                    }

                    if(activityType != null)
                    {
                        handled = true;
                        // Carries the launching intent's reason and activity id on, with a default
                        // of -1, and stores the Notifications type's name as VerifyCode.
                        bb.putString("com.garlevio.android.voicestorm.Reason", getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.Reason"))
                                .putLong("com.garlevio.android.voicestorm.ActivityId", getActivity().getIntent().getLongExtra("com.garlevio.android.voicestorm.ActivityId", -1L))
                                .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.Notifications.toString());

                        ActivityHelper.launchActivityWithBundle(webView.getContext(), activityType, bb.build());
                    }

                    // False lets the web view load any link that matched neither pattern.
                    return handled;
                }

                // Newer platforms call this overload; it forwards the URL string to the handler
                // above.
                @TargetApi(21)
                @Override public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest)
                {
                    super.shouldOverrideUrlLoading(webView, webResourceRequest);
                    return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
                }
            });

            // Runs each time content is shown, whether from cache or from the network, including
            // when the broadcast id is -1.
            NotificationTaskFragment.acknowledgeNotification(getContext(), broadcastId);
        }

        /**
         * createCallback("fetchNewsletter") names this method by string, so renaming it breaks
         * that retry link.
         */
        @CallbackKeep
        private void fetchNewsletter()
        {
            updateState(getString(R.string.progress_bar_loading), true);
            VoiceStormApp.fromActivity(getActivity()).getJobManager().addJobInBackground(new DsApiNetworkJob<DsApiNewsletter>()
            {
                @Override
                public DsApiResponse<DsApiNewsletter> executeRequest()
                {
                    super.executeRequest();

                    // A negative broadcast id, such as the default -1, is sent as null.
                    return DsApiMethods.getNewsletter(newsletterId, broadcastId >= 0 ? broadcastId : null);
                }

                @Override
                protected void notifyResult(boolean success)
                {
                    super.notifyResult(success);
                    // The job reports off the main thread, so handling is posted to the main
                    // handler because it touches views and fragments.
                    mainHandler.post(new Runnable()
                    {
                        @Override public void run()
                        {
                            handleNewsletterResponse(getResponse());
                        }
                    });
                }
            });
        }

        private void handleNewsletterResponse(DsApiResponse<DsApiNewsletter> newsletterResponse)
        {
            // On success the result is cached first, so a later open of the same id skips the
            // network.
            if(DsApiUtilities.hasResult(newsletterResponse))
            {
                Caches.putNewsletter(newsletterResponse.result);
                showNewsletter(newsletterResponse.result);
                updateState(null, false);
            }
            else
            {
                // When performRequest does not take over the error, the error message replaces the
                // progress state.
                if(!performRequest(false, null, createCallback("fetchNewsletter"), newsletterResponse.error))
                {
                    updateState(ErrorUtils.getErrorMessageWithDefault(getActivity(), null, new DsApiError[]{newsletterResponse.error}), false);
                }
            }
        }
    }

    private static Pattern newsletterSharePattern = Pattern.compile("https://link\\.(?:[a-z]+)\\.(?:[a-z]+)/Link/(?:[0-9]+)/Widget/FullSharing/([0-9a-z\\-]+)\\?", Pattern.CASE_INSENSITIVE);
    private static Pattern articlePattern = Pattern.compile("https://link\\.(?:[a-z]+)\\.(?:[a-z]+)/Link/(?:[0-9]+)/Article/Redirect/([0-9a-z\\-]+)\\?", Pattern.CASE_INSENSITIVE);
}
