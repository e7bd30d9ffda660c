/*
 * Shows the privacy rules screen as a list of four entries, each opening its matching agreement
 * page. initView sets the title and header colour, then initListItem builds ChatManagerItem rows
 * tagged with the business-type constants and dispatches each click on that tag.
 */
package com.torlanex.jlongg.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.adpter.ChatManagerAdapter;
import com.torlanex.jlongg.main.bean.ChatManagerItem;
import com.torlanex.jlongg.main.util.ActionStartUtils;
import com.torlanex.jlongg.main.util.Constance;
import com.torlanex.userimpl.utils.PrivacyAgreementUrl;
import com.user.UserARouteNavigationUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyActivity extends BaseActivity {

    /**
     * Business-type tags carried by each list row; the click handler switches on them, so each
     * value must stay distinct.
     */
    public static final int SERVICE_AGREE = 1;
    public static final int PRIVATE_AGREE = 2;
    public static final int PERSONAL_INFO_COLLECT = 3;
    
    public static final int THIRD_PARTY_SHARE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setStatusBarColor(Constance.STATUS_BAR_BG_COLOR_CUSTOM_white);
        initView();
    }

    private void initView() {
        setTextTitle("隐私规则");
        // The header view may be missing from the layout, hence the null check before recolouring
        // it.
        View mViewTitle = findViewById(R.id.ll_head_title);
        if (mViewTitle != null) {
            mViewTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.scaffold_fg_light_1));
        }
        initListItem();
    }


    private void initListItem() {
        ListView mListView = findViewById(R.id.listView);
        List<ChatManagerItem> list = new ArrayList<>();
        ChatManagerItem serviceAgreeItem = new ChatManagerItem("服务协议", true, false, SERVICE_AGREE);
        ChatManagerItem privacyAgreeItem = new ChatManagerItem("隐私协议", true, true, PRIVATE_AGREE);
        ChatManagerItem personalInfoCollectItem = new ChatManagerItem("个人信息收集清单", true, false, PERSONAL_INFO_COLLECT);
        ChatManagerItem thirdPartyShareItem = new ChatManagerItem("第三方信息共享清单", true, false, THIRD_PARTY_SHARE);
        // Insertion order is display order: service, privacy, personal info collection,
        // third-party sharing.
        list.add(serviceAgreeItem);
        list.add(privacyAgreeItem);
        list.add(personalInfoCollectItem);
        list.add(thirdPartyShareItem);
        ChatManagerAdapter adapter = new ChatManagerAdapter(this, list, null);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Tracker.onItemClick(parent, view, position, id);
            // Reads the row back from the adapter by position and routes on its business type, so
            // reordering the rows does not change where each one leads.
            ChatManagerItem item = (ChatManagerItem) adapter.getList().get(position);
            switch (item.getBusinessType()) {
                case SERVICE_AGREE:
                    UserARouteNavigationUtil.openPrivateH5Page(PrivacyAgreementUrl.getUserAgreement(this));
                    break;
                case PRIVATE_AGREE:
                    UserARouteNavigationUtil.openPrivateH5Page(PrivacyAgreementUrl.getPrivacyAgreement(this));
                    break;
                case PERSONAL_INFO_COLLECT:
                    // Unlike the other three entries, this one opens a fixed web address through
                    // ActionStartUtils rather than an address from PrivacyAgreementUrl.
                    ActionStartUtils.actionStartToWeb(this, "https://hybrid.app.example/privacy/personalInfo");
                    break;
                case THIRD_PARTY_SHARE:
                    UserARouteNavigationUtil.openPrivateH5Page(PrivacyAgreementUrl.getThirdPartyShareUrl(this));
                    break;
            }
        });
    }

}
