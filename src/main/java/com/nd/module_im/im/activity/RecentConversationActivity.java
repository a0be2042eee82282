/*
 * Lists the signed-in user's conversations, rebuilt on every resume and after every menu action.
 * load turns each conversation into a RecentConversation and puts pinned rows first, each group
 * keeping the order getAllConversations returned. A long press shows
 * RecentConversationMenuFactory's menu with this activity as its listener. Any text change in the
 * search bar swaps the list for the search container: the search fragment is added on the first
 * non-empty text and afterwards only receives the new text.
 */
package com.nd.module_im.im.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.module_im.R;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.widget.XYSearchBarWidget;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.fragment.SearchContactFragment;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.widget.SearchContactItemView;
import com.nd.module_im.viewInterface.recentConversation.conversation.RecentConversationFactory;
import com.nd.module_im.viewInterface.recentConversation.longClick.IMenuClickListener;
import com.nd.module_im.viewInterface.recentConversation.longClick.RecentConversationMenuFactory;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.IConversation;

/**
 * The recent conversations, pinned ones first; a long press opens RecentConversationMenuFactory's
 * menu. Text in the search bar shows SearchContactFragment over the list.
 */
public class RecentConversationActivity extends BaseIMCompatActivity implements IMenuClickListener {

    private ListView mList;
    private XYSearchBarWidget mSearchBar;
    /**
     * Null until the first non-empty search, unless it was restored in onCreate.
     */
    private SearchContactFragment mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_friend_recent_conversations);
        mList = (ListView) findViewById(R.id.im_friend_recent_list);
        mSearchBar = (XYSearchBarWidget) findViewById(R.id.im_friend_search_bar);
        // a search fragment that the system kept across the screen's recreation
        mSearch = (SearchContactFragment) getSupportFragmentManager().findFragmentById(R.id.im_friend_search_result);
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing this activity as the listener makes onMenuClick reload the list after
                // the menu acts.
                RecentConversationMenuFactory.instance.show(RecentConversationActivity.this,
                        (RecentConversation) parent.getAdapter().getItem(position), RecentConversationActivity.this);
                return true;
            }
        });
        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the one that empties the bar, which brings the
                // list back.
                search(s.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made while another screen was open.
        load();
    }

    private void load() {
        List<RecentConversation> top = new ArrayList<>();
        List<RecentConversation> rest = new ArrayList<>();
        for (IConversation conversation : ConversationUtils.getAllConversations()) {
            RecentConversation row = RecentConversationFactory.instance.createRecentConversation(conversation);
            (row.isTop() ? top : rest).add(row);
        }
        top.addAll(rest);
        // Each load installs a new adapter over the new rows.
        mList.setAdapter(new ArrayAdapter<RecentConversation>(this, 0, top) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SearchContactItemView row = convertView != null ? (SearchContactItemView) convertView
                        : new SearchContactItemView(getContext());
                row.updateContent(getItem(position));
                return row;
            }
        });
    }

    private void search(String text) {
        boolean searching = !TextUtils.isEmpty(text);
        // The search container and the list are shown one at a time.
        findViewById(R.id.im_friend_search_result).setVisibility(searching ? View.VISIBLE : View.GONE);
        mList.setVisibility(searching ? View.GONE : View.VISIBLE);
        // Only the first non-empty text creates the fragment. commitNow attaches it at once, so
        // later edits go through changeSearchText, including an empty text.
        if (mSearch == null && searching) {
            mSearch = SearchContactFragment.newInstance(text, mSearchBar);
            getSupportFragmentManager().beginTransaction().add(R.id.im_friend_search_result, mSearch).commitNow();
        } else if (mSearch != null) {
            mSearch.changeSearchText(text);
        }
    }

    @Override
    public void onMenuClick(RecentConversation recentConversation) {
        // Reloads so that whatever the menu changed shows at once.
        load();
    }
}
