/*
 * Lists the stored daily usage records from the app's cache and ends with one summary row holding
 * the mobile and WiFi totals. The summary is appended as a UsageRecord with a null date. bind
 * recognizes it only by its position as the last item, so no record may be added after it. refresh
 * reloads the records, appends the summary again and tells the RecyclerView to redraw everything.
 * Each holder shows either a dated day row or the totals row, and it resets every label on each
 * bind because holders are reused.
 */
package com.pridanor.internetmeter.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridanor.internetmeter.ISM;
import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.database.UsageRecord;
import com.pridanor.internetmeter.helpers.AppUtils;
import com.pridanor.internetmeter.views.CalenderIconView;

import java.util.ArrayList;

public class DataUsageAdapter extends RecyclerView.Adapter {

    private ArrayList<UsageRecord> records;

    public DataUsageAdapter() {
        records = ISM.getInstance().getCache().getAllRecords();
        addCurrentRecord();
    }

    // Appends the overall totals as the last row
    private void addCurrentRecord() {
        // The null date never reaches the calendar icon, because the last row is bound with
        // bindTotal, which hides the icon instead.
        records.add(new UsageRecord(ISM.getInstance().getCache().getMobileTotal(), ISM.getInstance().getCache().getWifiTotal(), null));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bind((DataUsageViewHolder) holder, pos);
    }

    public void bind(DataUsageViewHolder holder, int pos) {
        // With 30 stored days there are 31 items, and position 30 is the totals row. An empty
        // cache still yields one item: the totals row at position 0.
        if (pos == getItemCount() - 1)
            holder.bindTotal(records.get(pos));
        else
            holder.bindRecord(records.get(pos));
    }

    public DataUsageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new DataUsageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_datausage, parent, false));
    }

    public void refresh() {
        // The list reference is replaced rather than cleared. The summary row is then added again
        // so it stays last.
        records = ISM.getInstance().getCache().getAllRecords();
        addCurrentRecord();
        notifyDataSetChanged();
    }

    class DataUsageViewHolder
            extends RecyclerView.ViewHolder {

        final TextView mobileView, wifiView, totalView, totalMobileView, totalWifiView, grandTotalView;
        final CalenderIconView calendarIconView;

        DataUsageViewHolder(View view) {
            super(view);
            calendarIconView = (CalenderIconView) view.findViewById(R.id.calenderIcon);
            mobileView = (TextView) view.findViewById(R.id.datausage_mobile);
            wifiView = (TextView) view.findViewById(R.id.datausage_wifi);
            totalView = (TextView) view.findViewById(R.id.datausage_total);
            totalMobileView = (TextView) view.findViewById(R.id.datausage_total_mobile);
            totalWifiView = (TextView) view.findViewById(R.id.datausage_total_wifi);
            grandTotalView = (TextView) view.findViewById(R.id.datausage_grand_total);
        }

        void bindRecord(UsageRecord record) {
            calendarIconView.setDate(record.date);
            // Labels and gravity are set on every bind because a recycled holder may last have
            // shown the totals row, with different text and start alignment.
            totalMobileView.setText("Mobile");
            totalMobileView.setGravity(Gravity.CENTER_HORIZONTAL);
            totalWifiView.setText("WiFi");
            totalWifiView.setGravity(Gravity.CENTER_HORIZONTAL);
            grandTotalView.setText("Total");
            grandTotalView.setGravity(Gravity.CENTER_HORIZONTAL);

            // Made visible again because bindTotal sets it to GONE on a holder that may later be
            // reused for a day row.
            calendarIconView.setVisibility(View.VISIBLE);
            wifiView.setText(AppUtils.formatBytes(record.wifiBytes));
            mobileView.setText(AppUtils.formatBytes(record.mobileBytes));
            // The total is the sum of the two fields. For example, 300 mobile and 700 WiFi bytes
            // give 1000 bytes, formatted by AppUtils.
            totalView.setText(AppUtils.formatBytes(record.mobileBytes + record.wifiBytes));
        }

        void bindTotal(UsageRecord record) {
            totalMobileView.setText("Total Mobile");
            totalMobileView.setGravity(Gravity.START);
            totalWifiView.setText("Total WiFi");
            totalWifiView.setGravity(Gravity.START);
            grandTotalView.setText("Grand Total");
            grandTotalView.setGravity(Gravity.START);

            calendarIconView.setVisibility(View.GONE);
            mobileView.setText(AppUtils.formatBytes(record.mobileBytes));
            wifiView.setText(AppUtils.formatBytes(record.wifiBytes));
            totalView.setText(AppUtils.formatBytes(record.mobileBytes + record.wifiBytes));
        }
    }

}
