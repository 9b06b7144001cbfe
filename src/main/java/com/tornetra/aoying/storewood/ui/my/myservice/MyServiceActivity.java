/*
 * Runs a chat screen built entirely from local data. onCreate finds the views, makes the title
 * bar's back button finish the activity, and seeds a list of ServiceBean rows that
 * MyServiceAdapter draws according to each row's type code. A text watcher on the input turns the
 * send button on and off. onClick appends the typed text as a type 1 row to the same list the
 * adapter holds, clears the input and scrolls to the end.
 */
package com.tornetra.aoying.storewood.ui.my.myservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.entity.ServiceBean;
import com.tornetra.aoying.storewood.weiget.LoadingView;
import com.tornetra.aoying.storewood.weiget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MyServiceActivity extends TransparentStatusBarCompatActivity implements View.OnClickListener {
    private TextView sendView;
    private EditText inputView;
    private ListView listView;
    /**
     * Backing list shared with the adapter through setMessages; onClick appends to it, so it must
     * be created in onCreate before any click can arrive.
     */
    private List<ServiceBean> messages;
    private TitleBar titleBar;
    private MyServiceAdapter adapter;
    private LoadingView loadingView;
    private TextView sendingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service);

        listView = findViewById(R.id.activity_my_service_lv);
        sendView = findViewById(R.id.activity_my_service_send_tv);
        inputView = findViewById(R.id.activity_my_service_edt);
        titleBar = findViewById(R.id.titlebar);
        sendingView = findViewById(R.id.activity_my_service_sending_tv);
        loadingView = findViewById(R.id.activity_my_service_loading);

        titleBar.setNavEnable(true);
        titleBar.setTitle(R.string.service);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }
        });

        // The loading view is hidden and the list and input are shown at once, because the history
        // is built locally rather than fetched.
        loadingView.hideLoading();
        listView.setVisibility(View.VISIBLE);
        inputView.setEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while there is text to send.
                if (s.length() > 0) {
                    sendView.setEnabled(true);
                } else {
                    sendView.setEnabled(false);
                }
            }
        });
        // After the input has been edited, the watcher above keeps this button disabled while the
        // input is empty.
        sendView.setOnClickListener(this);

        adapter = new MyServiceAdapter(this);
        messages = new ArrayList<>();
        // Type codes pick the adapter's layout: 2 is a time divider that uses only the time field,
        // 1 is a right-side row and 0 is a left-side row.
        messages.add(new ServiceBean("", "昨天 11:35", "", 2));


        messages.add(new ServiceBean("你好， 这里的东西有没有打折呀", "", "", 1));


        messages.add(new ServiceBean("有啊， 全场商品全部8折， 欢迎选购， 购买越多， 优惠越多", "", "", 0));

        messages.add(new ServiceBean("有什么活动呀", "", "", 1));

        messages.add(new ServiceBean("满100元送50元代金券， 满200元送150元代金券， 满500元送1000元代金券，代金券使用没有限制", "", "", 0));
        messages.add(new ServiceBean("", "今天 16:35", "", 2));
        // One instance is added six times, giving six identical right-side rows that share the
        // same object.
        ServiceBean repeatedMessage = new ServiceBean("无聊了， 出来聊聊天啊", "", "", 1);
        messages.add(repeatedMessage);

        messages.add(repeatedMessage);
        messages.add(repeatedMessage);
        messages.add(repeatedMessage);
        messages.add(repeatedMessage);
        messages.add(repeatedMessage);
        adapter.setMessages(messages);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The new row uses type 1, like the seeded right-side rows, with empty time and image
        // fields, so the adapter shows its default avatar.
        String message = inputView.getText().toString();
        ServiceBean entity = new ServiceBean(message, "", "", 1);
        messages.add(entity);
        adapter.setMessages(messages);
        listView.setAdapter(adapter);
        // Clearing the text triggers the watcher with an empty value, which also disables the send
        // button.
        inputView.setText("");
        inputView.setEnabled(true);
        sendView.setEnabled(false);
        // The last index is size - 1: after the 12 seeded rows plus one sent message, this scrolls
        // to position 12.
        listView.smoothScrollToPosition(messages.size() - 1);

    }
}
