/*
 * Shows one card per UsageEntry in a RecyclerView, each with the app name, package name, total,
 * upload and download bytes and the app icon. The adapter keeps the list it was given and reads it
 * on every count and bind, so changes to that list show only after the RecyclerView is notified.
 * Tapping a card opens the system details screen for the package shown on that card. If that
 * screen cannot be opened, it opens the settings list of all apps instead.
 */
package com.pridanor.internetmeter.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.fragments.AppDataUsageFragment.UsageEntry;
import com.pridanor.internetmeter.helpers.AppUtils;

import java.util.List;

public class AppUsageAdapter extends RecyclerView.Adapter {

    private List<UsageEntry> apps;

    public AppUsageAdapter(List<UsageEntry> list) {
        apps = list;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder builds every holder through
        // createItemViewHolder, and the adapter has a single view type.
        bind((AppUsageViewHolder) viewHolder, position);
    }

    public void bind(AppUsageViewHolder viewHolder, int position) {
        viewHolder.bind(apps.get(position));
    }

    public AppUsageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AppUsageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_appusage, parent, false));
    }

    class AppUsageViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView appNameView, packageNameView, totalView, uploadView, downloadView;
        final ImageView iconView;

        AppUsageViewHolder(View inflatedView) {
            super(inflatedView);
            CardView cardView = (CardView) inflatedView;
            cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.colorPrimaryDark));
            inflatedView.setOnClickListener(this);
            appNameView = (TextView) inflatedView.findViewById(R.id.text_appName);
            packageNameView = (TextView) inflatedView.findViewById(R.id.text_appPname);

            totalView = (TextView) inflatedView.findViewById(R.id.text_tData);
            uploadView = (TextView) inflatedView.findViewById(R.id.text_uData);
            downloadView = (TextView) inflatedView.findViewById(R.id.text_dData);
            iconView = (ImageView) inflatedView.findViewById(R.id.app_Image);
        }

        public void bind(UsageEntry entry) {
            appNameView.setText(entry.appName);
            packageNameView.setText(entry.packageName);
            totalView.setText(AppUtils.formatBytes(entry.totalBytes));
            uploadView.setText(AppUtils.formatBytes(entry.txBytes));
            downloadView.setText(AppUtils.formatBytes(entry.rxBytes));
            // Holders are recycled, so both branches set the visibility. INVISIBLE rather than
            // GONE keeps the icon's space in the layout.
            if (entry.icon != null) {
                iconView.setImageDrawable(entry.icon);
                iconView.setVisibility(View.VISIBLE);
            } else
                iconView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package name is read back from the text that bind put in the view, so the
                // URI is package: followed by whatever that view shows.
                intent.setData(Uri.parse("package:" + packageNameView.getText()));
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Used when no activity handles the per-app details screen.
                v.getContext().startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            }
        }
    }

}
