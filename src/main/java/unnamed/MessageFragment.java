/*
 * Shows a short message list built on the device inside a toolbar fragment, with pull-to-refresh
 * turned off. onCreateView inflates the layout once, sets the toolbar title and the list, then
 * calls loadMessages. loadMessages fills the items list with one system message stamped with the
 * current time and attaches a MessageAdapter on the first pass only.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galletro.liangyou.BaseToolbarFragment;
import com.galletro.liangyou.R;
import com.galletro.liangyou.model.Message;
import com.galletro.liangyou.model.MessageWarp;
import com.galletro.liangyou.utils.AppEnvUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseToolbarFragment {

    /**
     * Kept across view recreation, so the layout is inflated once and later onCreateView calls
     * reuse it.
     */
    View rootView;
    RecyclerView recyclerView;
    private MessageAdapter adapter;

    private List<Object> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_word_tab, container, false);
        }
        initToolbarViews(rootView);
        setTitleText("消息");
        setupViews(rootView);

        // loadMessages uses recyclerView, so it must run after setupViews has looked it up.
        loadMessages();

        return rootView;
    }

    private void loadMessages() {
        MessageWarp warp = new MessageWarp();
        ArrayList<Message> messageList = new ArrayList<>();
        Message data = new Message();
        data.setTitle("系统消息");
        data.setDesc("欢迎使用掌上找粮油APP");
        data.setTime(AppEnvUtils.getCurrentTime());
        messageList.add(data);
        warp.setList(messageList);
        // Clearing first stops repeated onCreateView calls from stacking copies of the same
        // message.
        items.clear();
        items.addAll(messageList);
        // The adapter is created once over the items list and kept for later passes.
        if (adapter == null) {
            adapter = new MessageAdapter(getContext(), items);
            recyclerView.setAdapter(adapter);
        }

    }


    private void setupViews(View view) {

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The gesture is disabled because the list is built locally and has nothing to fetch
        // again.
        refreshLayout.setEnabled(false);
    }
}
