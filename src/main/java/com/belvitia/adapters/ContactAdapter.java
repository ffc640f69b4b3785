/*
 * Binds a list of name/description pairs to RecyclerView cards inflated from row_privacy.
 * onCreateViewHolder inflates a card and caches its two text views in ContactViewHolder, and
 * onBindViewHolder copies the i-th ContactInfo into them. The list is held by reference, so its
 * owner must call the notify methods after changing it.
 */
package com.belvitia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitia.R;

import java.util.List;

/**
 * Cards of permissions: a name and its description each.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private final List<ContactInfo> contactList;

    public ContactAdapter(List<ContactInfo> contactList) {
        // Kept by reference; size and contents are read at bind time.
        this.contactList = contactList;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int i) {
        ContactInfo ci = contactList.get(i);
        holder.vName.setText(ci.name);
        holder.vDescription.setText(ci.description);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_privacy, viewGroup, false);
        return new ContactViewHolder(itemView);
    }

    public static class ContactInfo {
        public String name;
        public String description;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView vName;
        protected TextView vDescription;

        /**
         * Finds the text views once so that binding does not search the view tree each time.
         */
        public ContactViewHolder(View v) {
            super(v);
            vName = (TextView) v.findViewById(R.id.name);
            vDescription = (TextView) v.findViewById(R.id.description);
        }
    }
}
