/*
 * Lists conversations whose chatter URI or cached display name contains the search text; it shows
 * a searching indicator while a search runs, and when nothing matches it shows a prompt with a
 * button that opens SearchUserActivity. Text arrives through changeSearchText, and while a
 * SearchTask is running new text is only stored in mSearchText. When the task posts its results it
 * compares the stored text with the text it searched, then starts another search if they differ or
 * clears the list if the text became empty. mCurSearchType is reset to none_search before each
 * search and set to contact_search by the worker once the scan is done.
 */
package com.nd.module_im.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.module_im.NameCache;
import com.nd.module_im.R;
import com.nd.module_im.common.activity.SearchUserActivity;
import com.nd.module_im.common.widget.XYSearchBarWidget;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.widget.SearchContactItemView;
import com.nd.module_im.viewInterface.recentConversation.conversation.RecentConversationFactory;

import java.util.LinkedList;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.IConversation;

public class SearchContactFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key for the text searched when the view is first set up.
     */
    private final static String SEARCH_TEXT = "search_text";

    private ListView mListView = null;
    private TextView mTvSorryCantFindFriend = null;
    private TextView mTvYouHaventAddFriend = null;
    private Button mBtnAddFriend = null;
    private String mSearchText = null;
    private ContactSearchAdapter mAdapter=null;
    private ProgressBar pbSearching=null;
    private TextView tvSearching=null;
    private LinearLayout llSearching=null;

    private XYSearchBarWidget mSearchBar;

    enum SearchType {
        none_search,  //默认状态
        contact_search
    }

    /**
     * none_search makes the next task scan every conversation and show the searching indicator;
     * the worker sets contact_search after the scan, and startSearch resets it.
     */
    private SearchType mCurSearchType;

    /**
     * searchText is kept in the arguments, which outlive the fragment's recreation by the system,
     * and is searched in onActivityCreated. searchBar is not kept: a recreated fragment has none.
     */
    public static SearchContactFragment newInstance(String searchText, XYSearchBarWidget searchBar) {
        SearchContactFragment fragment = new SearchContactFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_TEXT, searchText);
        fragment.setArguments(args);
        fragment.mSearchBar = searchBar;
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pbSearching=(ProgressBar)getView().findViewById(R.id.pb_searching);
        tvSearching=(TextView)getView().findViewById(R.id.tv_searching);
        llSearching=(LinearLayout)getView().findViewById(R.id.ll_searching);
        mListView = (ListView) getView().findViewById(R.id.lv);
        mAdapter = new ContactSearchAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        //touching the list hides the search bar input
        mListView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSearchBar != null) {
                    mSearchBar.hideInputStatus();
                }

                // Returning false leaves the touch to the ListView, so scrolling and row clicks
                // still work.
                return false;
            }
        });

        mTvSorryCantFindFriend = (TextView) getView().findViewById(R.id.tv_sorry_cant_find_friend);
        mTvYouHaventAddFriend = (TextView) getView().findViewById(R.id.tv_havent_add_the_friend);
        mBtnAddFriend = (Button) getView().findViewById(R.id.btn_add_friend);
        mBtnAddFriend.setOnClickListener(this);

        // The first search runs here because changeSearchText does nothing until mAdapter exists.
        changeSearchText(getArguments().getString(SEARCH_TEXT));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_chat_fragment_search_contact,
                container, false);
    }

    public void changeSearchText(String text){
        // Text passed before onActivityCreated is dropped, not even stored.
        if (mAdapter != null) {
            mSearchText = text;
            // While a task is searching the text is only stored and showResults picks it up.
            // Example: typing "a" starts a search, typing "ab" during it just stores "ab", and
            // when the "a" task finishes it sees "ab" differs and searches "ab".
            if(mTask==null||mTask.isSearching()==false){
                if (TextUtils.isEmpty(text)) {
                    //在初次启动时或者清空搜索时走这个
                    mAdapter.clearItems();
                    mAdapter.notifyDataSetChanged();
                    //此时应根据状态列表来维持现有显示
                    showFragmet(true, false);
                }else{
                    startSearch(text);
                }
            }
        }
    }

    private SearchTask mTask=null;

    private void startSearch(String text) {
        mCurSearchType = SearchType.none_search; //搜索所有会话
        // Scrolls back to the top so the new results start at the first row.
        mListView.setSelection(0);
            // append is false, so the results replace the adapter's items rather than extend them.
            mTask = new SearchTask(text, false);
            mTask.execute(new Integer[0]);
    }

    public void setSearchKey(String key) {
        // Only stores the key without searching; a running task still compares against it when it
        // finishes.
        mSearchText = key;
    }

    private void showSearching(boolean show){
        if(show){
            pbSearching.setVisibility(View.VISIBLE);
            tvSearching.setVisibility(View.VISIBLE);
            llSearching.setVisibility(View.VISIBLE);
        }else{
            pbSearching.setVisibility(View.GONE);
            tvSearching.setVisibility(View.GONE);
            llSearching.setVisibility(View.GONE);
        }
    }

    /**
     * With no result the not-found texts and add-friend button are shown and the list and
     * indicator hidden; with a result those are hidden and either the indicator (searching) or the
     * list is shown. The empty-text path passes true, so an empty list then shows no prompt.
     */
    private void showFragmet(boolean hasSearchResult, boolean searching) {
        pbSearching.setVisibility(View.GONE);
        if (hasSearchResult) {
            mTvSorryCantFindFriend.setVisibility(View.GONE);
            mTvYouHaventAddFriend.setVisibility(View.GONE);
            mBtnAddFriend.setVisibility(View.GONE);
            if(searching){
                mListView.setVisibility(View.GONE);
                showSearching(true);
            }else {
                mListView.setVisibility(View.VISIBLE);
                showSearching(false);
            }
        } else {
            mTvSorryCantFindFriend.setVisibility(View.VISIBLE);
            mTvYouHaventAddFriend.setVisibility(View.VISIBLE);
            mBtnAddFriend.setVisibility(View.VISIBLE);
            showSearching(false);
            mListView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(getActivity(), SearchUserActivity.class);
        // The add-friend button is the only view given this listener, so every click here opens
        // user search.
        getActivity().startActivity(intent);
    }

    private class SearchTask extends AsyncTask {
        private String searchText;
        private boolean appendData;
        /**
         * True from onPreExecute until showResults; changeSearchText and onDestroy read it on the
         * UI thread.
         */
        private boolean searching;

        SearchTask(String searchText, boolean append) {
            this.searchText = searchText;
            this.appendData = append;
            searching = false;
        }
        public boolean isSearching(){
            return searching;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread as the task starts, so text typed before the worker runs is
            // only stored and searched when this task is done, not by a second task.
            searching = true;
            if (mCurSearchType == SearchType.none_search) {
                showFragmet(true, true);
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because startSearch executes with an empty Integer array; its
            // elements are not used.
            return searchConversations((Integer[]) params);
        }

        protected List<IConversation> searchConversations(Integer... param) {
            // Already set by onPreExecute; read on the UI thread through isSearching.
            searching=true;
            List<IConversation> searchResults = new LinkedList<>();
            searchResults.clear();
            if (mCurSearchType == SearchType.none_search) {
                //从头开始搜索
                List<IConversation> contacts = ConversationUtils.getAllConversations();

                for (IConversation contact : contacts) {
                    if (matchesContact(contact)) {
                        searchResults.add(contact);
                    }
                }
                // Marks the full scan as done; startSearch sets none_search again before the next
                // task.
                mCurSearchType = SearchType.contact_search;
            }
            return searchResults;
        }

        private boolean matchesContact(IConversation contact) {
            String name = NameCache.instance.getName(getActivity(), contact.getChatterURI());
            // A case-sensitive substring test on the URI or the cached name; a null name leaves
            // only the URI test. Example: text "12" matches URI "4123" but not "1-2".
            return contact.getChatterURI().contains(searchText) || (name != null && name.contains(searchText));
        }

        @Override
        protected void onPostExecute(Object o) {
            showResults((List<IConversation>) o);
        }

        protected void showResults(List<IConversation> result) {
            Activity activity = getActivity();
            // If the fragment is detached or its activity is finishing, no views or adapter are
            // touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (appendData) {
                // Every task in this fragment is created with appendData false, so the setItems
                // branch is the one taken.
                mAdapter.addItems(result);
            } else {
                mAdapter.setItems(result);
            }
            mAdapter.notifyDataSetChanged();
            //根据当前列表是否有内容来维持现有显示状态
            showFragmet(mAdapter.getCount() != 0, false);

            // Cleared before the follow-up check so later changeSearchText calls start searches
            // again instead of only storing text.
            searching=false;
            String currentText = mSearchText;
            // If the text was emptied during the search, the results just shown are discarded and
            // the list is cleared.
            if (currentText == null || currentText.equals("")) {
                //在初次启动时或者清空搜索时走这个
                mAdapter.clearItems();
                mAdapter.notifyDataSetChanged();
                showFragmet(true, false);
            } else if(!searchText.equals(currentText)){
                //需要再对新的关键字搜索
                startSearch(currentText);
            }

        }
    }

    private class ContactSearchAdapter extends BaseAdapter {
        private List<IConversation> items=null;
        private Activity activity;
        ContactSearchAdapter(Activity activity) {
            this.activity=activity;
            items=new LinkedList<IConversation>();
        }

        public void clearItems(){
            items.clear();
        }

        public void setItems(List<IConversation> results){
            // The task's list is kept as the adapter's own, so later clearItems and addItems
            // change it; a null list becomes an empty one.
            this.items=results;
            if(this.items==null){
                this.items=new LinkedList<IConversation>();
            }
        }

        public void addItems(List<IConversation> results){
            this.items.addAll(results);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across result changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IConversation searchResult = items.get(position);
            SearchContactItemView itemView;
            if (convertView == null) {
                // Recycled rows are reused as SearchContactItemView; each row is converted through
                // the RecentConversation factory before display.
                itemView = new SearchContactItemView(getActivity());
            } else {
                itemView = (SearchContactItemView) convertView;
            }
            //使用recentConversation的转化函数
            RecentConversation conversation = RecentConversationFactory.instance.createRecentConversation(searchResult);
            itemView.updateContent(conversation);
            return itemView;
        }
    }

    @Override
    public void onDestroy(){
        if(mTask!=null&&mTask.isSearching()){
            // Only a task still searching is cancelled; a cancelled AsyncTask does not run
            // onPostExecute, so showResults does not touch views after destroy.
            mTask.cancel(true);
        }
        super.onDestroy();
    }
}
