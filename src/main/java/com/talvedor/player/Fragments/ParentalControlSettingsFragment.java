/*
 * Lets the user change a parental-control password kept in the "LPTV_PREF" shared preferences
 * under the key "parentalPassword". onCreateView inflates the form, then onViewCreated wires the
 * save button. Each click reads the stored value and the three text fields, runs the checks in a
 * fixed order, and writes the new value only when every check passes.
 */
package com.talvedor.player.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talvedor.player.R;

public class ParentalControlSettingsFragment extends Fragment {



    public ParentalControlSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Passes false for attachToRoot because the fragment framework adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_parental_control_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener captures the fragment's root view so that each click looks up the current
        // field contents.
        view.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored password is read again on every click rather than cached, so the
                // comparison uses whatever value was saved most recently.
                String password = requireActivity().getSharedPreferences("LPTV_PREF",Context.MODE_PRIVATE)
                        .getString("parentalPassword","");
                String oldPassword = ((EditText)view.findViewById(R.id.tv_old_password)).getText().toString();
                String newPassword = ((EditText)view.findViewById(R.id.tv_new_password)).getText().toString();
                String confirmPassword = ((EditText)view.findViewById(R.id.tv_confirm_password)).getText().toString();
                // Only the first failing check shows a toast. Emptiness is tested before any
                // comparison, so with a blank confirm field the user sees "Please Enter Confirm
                // Password!!" even if the old password is also wrong.
                if(oldPassword.isEmpty()){
                    Toast.makeText(requireActivity(), "Please Enter Old Password!!", Toast.LENGTH_SHORT).show();
                } else if(newPassword.isEmpty()){
                    Toast.makeText(requireActivity(), "Please Enter New Password!!", Toast.LENGTH_SHORT).show();
                } else if(confirmPassword.isEmpty()){
                    Toast.makeText(requireActivity(), "Please Enter Confirm Password!!", Toast.LENGTH_SHORT).show();
                } else if (!oldPassword.equals(password)) {
                    Toast.makeText(requireActivity(), "Old Password is not Correct!!", Toast.LENGTH_SHORT).show();
                } else if(!newPassword.equals(confirmPassword)){
                    Toast.makeText(requireActivity(), "Password Didn't Matched!!", Toast.LENGTH_SHORT).show();
                }
                else {
                    // apply() queues the write asynchronously. The fields are then cleared so the
                    // form starts empty for the next change.
                    requireActivity().getSharedPreferences("LPTV_PREF",Context.MODE_PRIVATE).edit()
                            .putString("parentalPassword",newPassword)
                            .apply();
                    Toast.makeText(requireActivity(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                    ((EditText)view.findViewById(R.id.tv_old_password)).setText("");
                    ((EditText)view.findViewById(R.id.tv_new_password)).setText("");
                    ((EditText)view.findViewById(R.id.tv_confirm_password)).setText("");
                }
            }
        });
    }
}
