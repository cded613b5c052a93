/*
 * Settings screen, built from the app_settings preference XML, with one click handler for its
 * action entries. onCreate loads the XML and attaches this fragment as listener to each action
 * preference. onPreferenceClick dispatches on the preference key: rating prompt, share, three
 * feedback emails, an auto-hide dialog, and a disclaimer. The feedback emails put a device and OS
 * summary, built by the helper methods at the end, into the message body.
 */
package com.pridanor.internetmeter.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pridanor.internetmeter.ISM;
import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.dialogs.AutoHideSpeedDialog;
import com.pridanor.internetmeter.helpers.Logger;
import com.pridanor.internetmeter.rating.RatingPrompt;
import com.pridanor.internetmeter.services.AlarmScheduler;
import com.pridanor.internetmeter.views.preferences.ListPreference;

public class SettingsFragment extends PreferenceBaseFragment
        implements Preference.OnPreferenceClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the scrollbar and padding of the list view that the base fragment creates. This
        // is skipped when the base returns no view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (null != view) {
            ListView lv = (ListView) view.findViewById(android.R.id.list);
            lv.setVerticalScrollBarEnabled(false);
            lv.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls below, which look up keys defined in this XML.
        addPreferencesFromResource(R.xml.app_settings);

        Preference rateUsPref = findPreference("rate_us");
        rateUsPref.setOnPreferenceClickListener(this);

        Preference sharePref = findPreference("share");
        sharePref.setOnPreferenceClickListener(this);

        Preference suggestPref = findPreference("suggest");
        suggestPref.setOnPreferenceClickListener(this);

        Preference bugPref = findPreference("bug");
        bugPref.setOnPreferenceClickListener(this);

        Preference contactPref = findPreference("contact");
        contactPref.setOnPreferenceClickListener(this);

        Preference autoHideNotifPref = findPreference("auto_hide_notif_speed");
        autoHideNotifPref.setOnPreferenceClickListener(this);

        Preference disclaimerPref = findPreference("disclaimer");
        disclaimerPref.setOnPreferenceClickListener(this);

        ListPreference mListPreference = (ListPreference) findPreference("fixed_speed_unit");
        // The unit labels are chosen once, when the fragment is created, from
        // AlarmScheduler.useBitSpeed. They show bit-based or byte-based speed units.
        mListPreference.setEntries(AlarmScheduler.useBitSpeed ? R.array.speed_unit_entry_bit : R.array.speed_unit_entry_byte);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // With no attached context, the click is not handled at all.
        final Context context = getContext();
        if (context == null)
            return false;

        switch (preference.getKey()) {
            case "rate_us": {
                // The callbacks follow the rating the user picks. A high rating asks the user to
                // rate on the store too, and a low rating offers a feedback email.
                RatingPrompt.show(getActivity(), new RatingPrompt.RatingCallback() {
                    @Override
                    public void onRatedAbove() {
                        Logger.log("Rating - RatedAbove");
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Rate it On PlayStore too!", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Tries the store app's market URI first. Any
                                            // exception falls back to the store's web page.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                        } catch (Exception e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                        } finally {
                                            // Runs whether the market URI or the web fallback was
                                            // used.
                                            ISM.getInstance().logActionEvent("RateUs", "RateOnPlayStore Clicked", "Rate us");
                                        }
                                    }
                                }).show();
                    }

                    @Override
                    public void onRatedBelow() {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.rating_rate_below, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.common_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Builds a prefilled email about the low rating and opens
                                        // it through a chooser.
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("message/rfc822");
                                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@meter-support.example"});
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Rated Below 5 Star");
                                        intent.putExtra(Intent.EXTRA_TEXT, "I didn't Rate Internet Speed Meter with 'Five' Stars Because ");
                                        // If no app can handle the email, nothing happens.
                                        try {
                                            startActivity(Intent.createChooser(intent, "Send via"));
                                        } catch (ActivityNotFoundException ex) {
                                        }
                                    }
                                }).show();
                    }
                }).withDefaults().withSnooze().withRatingBar()
                        .setAccentColor(getResources().getColor(R.color.colorAccent))
                        .setTitle("How Much Rating Internet Speed Meter Deserve?")
                        .setLaterText("Ask Me Later.")
                        .show();
                return false;
            }

            case "share": {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Try This, 'Internet Speed Meter'");
                share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app) +
                        "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
                // The share intent is started with FLAG_ACTIVITY_NEW_TASK, through the context
                // rather than the fragment.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(share);
                ISM.getInstance().logActionEvent("Share", "Share to Friends", "Share Clicked");
                return false;
            }

            case "suggest": {
                sendFeedbackEmail("ISM : Suggestion");
                ISM.getInstance().logActionEvent("Contact", "Suggestion", "Contact");
                return false;
            }

            case "bug": {
                sendFeedbackEmail("ISM : Bug Report");
                ISM.getInstance().logActionEvent("Contact", "Bug", "Contact");
                return false;
            }

            case "contact": {
                sendFeedbackEmail("ISM : Contact");
                ISM.getInstance().logActionEvent("Contact", "Contact", "Contact");
                return false;
            }

            case "auto_hide_notif_speed": {
                // Uses getContext() again instead of the checked context; the dialog is built
                // only after the null check above has passed.
                AutoHideSpeedDialog dialog = new AutoHideSpeedDialog(getContext());
                dialog.show();
                return false;
            }

            case "disclaimer": {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.disclaimer);
                builder.setMessage(context.getString(R.string.disclaimer_text));
                builder.setPositiveButton(R.string.common_ok, null);
                builder.show();
                return false;
            }

        }
        return false;
    }

    /**
     * Shared by the suggestion, bug and contact entries, which differ only in subject. The body
     * holds the device summary from buildDeviceInfo. If no app can handle the chooser, nothing
     * happens.
     */
    private void sendFeedbackEmail(String subject) {
        Intent contactIntent = new Intent(Intent.ACTION_SEND);
        contactIntent.setType("message/rfc822");

        contactIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@meter-support.example"});
        contactIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        contactIntent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo());
        try {
            startActivity(Intent.createChooser(contactIntent, getResources().getString(R.string.common_send_via)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * The manufacturer is left out when the model name already starts with it, so the brand is not
     * repeated. For example, manufacturer "acme" with model "acme X1" gives "Acme X1 : 30 (11) :
     * v" followed by the version string. The startsWith check is case-sensitive.
     */
    private String buildDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model) + buildOsVersionInfo() + " : v" + getResources().getString(R.string.version);
        } else {
            return capitalize(manufacturer) + " " + model + buildOsVersionInfo() + " : v" + getResources().getString(R.string.version);
        }
    }

    /**
     * Formats the SDK level and release name. For example, SDK level 30 with release "11" gives "
     * : 30 (11)".
     */
    private String buildOsVersionInfo() {
        String versionRelease = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return " : " + sdkVersion + " (" + versionRelease + ")";
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged. For example, "acme"
     * becomes "Acme", "Acme" is returned as is, and null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
