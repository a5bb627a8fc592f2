/*
 * Lists saved registrations, each row showing a region name, the registration code and a delete
 * button. The constructor copies the given set into an array once, so rows follow that set's
 * iteration order and later changes to the set are not seen. The delete button passes the chosen
 * entry and a bag of every entry to PresessionActivity, so the context must be that activity.
 */
package com.amazon.workspaces.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.workspaces.R;
import com.amazon.workspaces.activities.PresessionActivity;
import com.amazon.workspaces.model.SavedRegistration;
import com.amazon.workspaces.model.SavedRegistrationBag;
import com.amazon.workspaces.util.Preferences;

import java.util.Arrays;
import java.util.Set;

public class SavedRegistrationsAdapter extends BaseAdapter {

    Context context;
    Object[] data;
    /**
     * Static, so each new adapter overwrites the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;

    public SavedRegistrationsAdapter(Context context, Set<SavedRegistration> data) {
        this.context = context;
        this.data = data.toArray();

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return data[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (vi == null)
            vi = inflater.inflate(R.layout.saved_registration_list_row, null);

        TextView orgRegionLabel = (TextView)vi.findViewById(R.id.org_region_label);
        final TextView registrationCodeLabel = (TextView)vi.findViewById(R.id.registration_code);
        ImageButton deleteBtn = (ImageButton) vi.findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound; a recycled row gets a fresh
                // listener on each bind, so the position matches the row shown.
                SavedRegistration registrationToDelete = (SavedRegistration)data[position];
                SavedRegistration[] savedRegistrations = Arrays.copyOf(data, data.length, SavedRegistration[].class);
                SavedRegistrationBag savedRegistrationBag = new SavedRegistrationBag();

                // The bag holds all entries, including the one chosen for deletion, and is passed
                // to the activity together with that entry.
                savedRegistrationBag.addSavedRegistrationList(Arrays.asList(savedRegistrations));

                ((PresessionActivity) context).confirmAndDeleteRegistrationCode(registrationToDelete, savedRegistrationBag);
            }
        });

        SavedRegistration savedRegistration = (SavedRegistration)data[position];

        orgRegionLabel.setText(Preferences.getRegionName(context, savedRegistration.getRegistrationCode()));
        String registrationCodePrefix;
        // The first row gets the in-use prefix and every other row the plain one; either string is
        // a format pattern that receives the registration code.
        if(position == 0) {
            registrationCodePrefix = context.getString(R.string.registration_code_in_use_prefix);
        } else {
            registrationCodePrefix = context.getString(R.string.registration_code_prefix);
        }
        registrationCodeLabel.setText(String.format(registrationCodePrefix, savedRegistration.getRegistrationCode()));


        return vi;
    }
}
