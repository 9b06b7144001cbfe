/*
 * Gender picker built from a two-item list: male with code 1 and female with code 2. A local
 * adapter draws each row as a CheckedTextView with green circle icons. The row matching the
 * session user's gender starts checked, and tapping a row re-marks the visible rows and records
 * that row's code in selectedGender. The OK menu calls save, which asks for a choice when nothing
 * is selected, closes when the choice is unchanged, and otherwise sends the new code through
 * updateUserInfo. On success the session user is updated and saved, a CodeHolder with the code is
 * posted on EventBus, and the screen closes.
 */
package com.tornetra.aoying.storewood.ui.my.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import rx.Subscriber;
import rx.Subscription;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.request.UserInfoUpdateApi;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.User;
import com.tornetra.aoying.storewood.event.CodeHolder;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.util.DensityUtils;
import com.tornetra.aoying.storewood.util.ResponseUtils;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人中心-用户信息-修改性别
 */
public class ModifyGenderActivity extends TransparentStatusBarCompatActivity {
    private TitleBar titleBar;
    private ListView genderList;
    private GenderAdapter adapter;
    private ArrayList<GenderItem> genders;
    /**
     * Kept so that onDestroy can cancel an update still in flight.
     */
    private Subscription updateSubscription;


    /**
     * The gender code from the session at creation; save compares against it to avoid a request
     * when the choice is unchanged.
     */
    private int originalGender;
    /**
     * Starts equal to originalGender and changes with each tap. The value 0 means no choice, since
     * neither list item has code 0.
     */
    private int selectedGender;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modufy_gender);
        titleBar = findViewById(R.id.titlebar);
        genderList = findViewById(R.id.lv_gender_list);
        titleBar.setTitle(R.string.modify_gender);
        titleBar.setMenu(android.R.string.ok);
        titleBar.setNavEnable(true);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }

            @Override
            public void onMenuClicked() {
                save();
            }
        });
        genders = buildGenders();
        originalGender = UserSession.getUser().getGender();

        selectedGender = originalGender;
        // The adapter only receives the starting selection. Later taps change the row icons
        // directly and do not touch the adapter's field.
        adapter = new GenderAdapter(genders, selectedGender);
        genderList.setAdapter(adapter);
        genderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Walks the rows and reads the ViewHolder that getView stored as each row's tag.
                // The tapped position gets the checked icon and every other row gets the unchecked
                // icon.
                int childCount = parent.getCount();
                for (int i = 0; i < childCount; i++) {
                    GenderAdapter.ViewHolder holder = (GenderAdapter.ViewHolder) parent.getChildAt(i).getTag();
                    holder.setChecked(i == position);
                }
                // The code is stored, not the position: position 0 becomes 1 (male) and position 1
                // becomes 2 (female).
                selectedGender = genders.get(position).getId();
            }
        });
    }

    private void save() {
        // Selection is still 0 only when the session gender was 0 and no row was tapped; the user
        // is then prompted instead of a request being sent.
        if (selectedGender == 0) {
            showToast(R.string.please_select_gender);
        } else if (selectedGender == originalGender) {
            finish();
        } else {
            updateGender();
        }
    }

    private void updateGender() {
        // Copied into a final local so the callback saves and posts the same code that was sent,
        // even if the selection changes before the reply.
        final int gender = selectedGender;
        int userId = UserSession.getUser().getId();

        showWaitingDialog(getText(R.string.modifying));
        // The gender code goes in the fifth argument slot; the other non-id slots are sent as
        // empty strings.
        updateSubscription = UserInfoUpdateApi.updateUserInfo(userId + "", "", "", "", gender + "")
                .subscribe(new Subscriber<Base<User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                        showToast(R.string.network_error);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Base<User> resp) {
                        onResult(resp);
                    }

                    public void onResult(Base<User> resp) {
                        dismissWaitingDialog();
                        boolean result = ResponseUtils.handleResponse(resp);
                        if (!result) {
                            // On a rejected reply the server's message is shown and the screen
                            // stays open for another try.
                            showToast(resp.getMessage());
                        } else {
                            User user = UserSession.getUser();
                            user.setGender(gender);
                            UserSession.saveUser(user);
                            // UserInfoActivity's onGenderChangedEvent receives this CodeHolder and
                            // updates its gender label.
                            EventBus.getDefault().post(new CodeHolder(gender));
                            finish();
                        }
                    }
                });
    }

    /**
     * Codes 1 and 2 match UserInfoActivity's display, which maps 1 to the male label and any other
     * code to the female label. The list order fixes the position-to-code mapping used in the
     * click listener.
     */
    private ArrayList<GenderItem> buildGenders() {
        ArrayList<GenderItem> items = new ArrayList<>();
        items.add(new GenderItem(1, getText(R.string.male)));
        items.add(new GenderItem(2, getText(R.string.female)));
        return items;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }
    }

    /**
     * Pairs a gender code, the value sent to the server, with the label shown in the list.
     */
    private static class GenderItem {
        private int id;
        private CharSequence label;

        private GenderItem(int id, CharSequence label) {
            this.id = id;
            this.label = label;
        }

        int getId() {
            return id;
        }

        CharSequence getLabel() {
            return label;
        }
    }

    private static class GenderAdapter extends BaseAdapter {
        private ArrayList<GenderItem> items;
        /**
         * The selection used for binding. It is set once in the constructor and never updated by
         * taps.
         */
        private int selectedGender;

        private GenderAdapter(ArrayList<GenderItem> items, int selectedGender) {
            this.items = items;
            this.selectedGender = selectedGender;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public GenderItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the items have no other stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new holder is built only when there is no recycled view, and it is saved as the
            // view's tag. A recycled view reuses its tagged holder. Binding runs every time so a
            // reused row shows its new label and check state.
            if (convertView == null) {
                holder = ViewHolder.create(parent);
                convertView = holder.getRootView();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bind(getItemAt(position), selectedGender);
            return convertView;
        }

        private static class ViewHolder {
            private Drawable checkedIcon;
            private Drawable uncheckedIcon;

            private CheckedTextView checkedView;

            private static ViewHolder create(ViewGroup parent) {
                return new ViewHolder(parent.getContext());
            }

            private ViewHolder(Context context) {
                checkedView = new CheckedTextView(context);
                // Each row is a full-width CheckedTextView 48dp tall. The params are
                // AbsListView.LayoutParams because the view becomes a direct child of the
                // ListView.
                checkedView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(48)));
                checkedView.setGravity(Gravity.CENTER_VERTICAL);
                int paddingLR = DensityUtils.dp2px(16);
                checkedView.setPadding(paddingLR, 0, paddingLR, 0);
                checkedView.setBackgroundColor(Color.WHITE);

                // Both icons are loaded once per holder, so setChecked only swaps drawables.
                checkedIcon = ContextCompat.getDrawable(context, R.mipmap.ic_circle_green_checked);
                uncheckedIcon = ContextCompat.getDrawable(context, R.mipmap.ic_circle_green_unchecked);
            }

            private void bind(GenderItem item, int selectedGender) {
                checkedView.setText(item.getLabel());
                // A row is checked when its item's code equals the selection passed in, for
                // example code 2 with selection 2.
                setChecked(selectedGender == item.getId());
            }

            private View getRootView() {
                return checkedView;
            }

            private void setChecked(boolean checked) {
                checkedView.setCheckMarkDrawable(checked ? checkedIcon : uncheckedIcon);
            }
        }
    }
}
