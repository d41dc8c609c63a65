/*
 * Asks for permission to read contacts, then leaves for the homepage, passing along any contacts
 * it could read. Checking the box opens an explanation dialog. Confirming either re-checks a
 * permission already held or asks the permissions helper to request it. The request result is
 * forwarded through onRequestPermissionsResult and handled in onPermissionsGranted and
 * onPermissionsDenied. The submit button reads contacts whatever the box shows, and chooses the
 * homepage entry with or without a contact list.
 */
package com.zaltatro.dalvatec.login.fragment;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import android.support.v4.content.ContextCompat;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.dialog.DialogFactory;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.home.entity.PhoneInfo;
import com.zaltatro.dalvatec.utils.Navigator;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends BaseDalvatecPageFragment implements View.OnClickListener {
    private CheckBox contactsCheckBox;

    /**
     * Becomes true once the permission is known to be held. The checkbox listener then stops
     * opening the dialog when the box is checked again.
     */
    private boolean contactsGranted;

    private void requestContactsPermission() {
        DialogFactory.createMessageDialog()
                .setTitle("\"巴卟巴卟\"想访问您的通讯录")
                .setSubtitle("请允许巴卟巴卟访问通信录\n使通信录中的联系人看不到你")
                .setTracker(new EventTracker() {
                    @Override
                    public void onConfirm() {
                        // When the permission is already reported as held, only devices below API
                        // 23 re-check with hasPermissions, either checking the box or disabling
                        // it. On later versions this branch changes nothing.
                        if (getPermissionsHelper().hasPermission(Manifest.permission.READ_CONTACTS)) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                if (getPermissionsHelper().hasPermissions()) {
                                    contactsGranted = true;
                                    contactsCheckBox.setChecked(true);
                                } else {
                                    contactsCheckBox.setChecked(false);
                                    contactsCheckBox.setEnabled(false);
                                    contactsCheckBox.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_hint));
                                    ToastHelper.showText("您已不允许获取手机联系人");
                                }
                            }
                        } else {
                            // The outcome of this request comes back later through
                            // onPermissionsGranted or onPermissionsDenied.
                            getPermissionsHelper()
                                    .requestPermission("巴卟巴卟想访问您的通讯录", Manifest.permission.READ_CONTACTS);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Unchecking passes isChecked as false to the listener, so cancelling does
                        // not reopen the dialog.
                        contactsCheckBox.setChecked(false);
                    }
                })
                .create(getActivity())
                .show();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_permission, null);
    }

    @Override
    public void initViewOnAnimEnd(View rootView) {
        contactsCheckBox = findViewById(R.id.check_btn);
        // Bound in initViewOnAnimEnd, so contactsCheckBox is null until the entry animation ends,
        // and every permission callback here dereferences it.
        contactsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !contactsGranted) {
                    requestContactsPermission();
                }
            }
        });
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reads contacts even when the box is unchecked. Any exception inside readPhoneContacts is
        // caught, so the result may be an empty list, which leads to the plain homepage.
        List<PhoneInfo> contactList=readPhoneContacts(getContext());
        if(contactList.size()>0)
            Navigator.startHomepageWithContacts(getContext(),(ArrayList<PhoneInfo>) contactList);
        else
            Navigator.startHomepage(getContext());
        popPageOrFinish();
    }

    public ArrayList<PhoneInfo> readPhoneContacts(Context context) {
        ArrayList<PhoneInfo> phoneInfoList = new ArrayList<>();
        try {
            // Queries phone rows with a null projection, so each phone number becomes one
            // PhoneInfo. A contact with two numbers yields two entries.
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String userName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneInfoList.add(new PhoneInfo(userName,phoneNumber));
                } cursor.close();
            }
            // An empty result shows a toast, whether there are no contacts or the query returned
            // no cursor.
            if(phoneInfoList.isEmpty()){
                ToastHelper.showLongText("没有查询到联系人，请添加...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneInfoList;
    }

    @Override
    public void onPermissionsGranted(List<String> permissions) {
        if (permissions.contains(Manifest.permission.READ_CONTACTS)) {
            contactsGranted = true;
            contactsCheckBox.setChecked(true);
        }
    }

    @Override
    public void onPermissionsDenied(List<String> permissions) {
        if (permissions.contains(Manifest.permission.READ_CONTACTS)) {
            contactsCheckBox.setChecked(false);
            // After a denial the box is unchecked, disabled and greyed, so the user cannot check
            // it to request again from this page.
            contactsCheckBox.setEnabled(false);
            contactsCheckBox.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_hint));
            ToastHelper.showText("您已不允许获取手机联系人");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to the permissions helper that made the request in onConfirm.
        getPermissionsHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
