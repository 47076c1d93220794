package app.material.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.BaseBean;

/**
 * A material page: one list, an empty panel over it and a loading view until the list arrives.
 * show/hideControls, showEmpty and hideLoading post to the views, so any thread may call them.
 */
public class BaseFragment<T extends BaseBean> extends Fragment {
    public RecyclerView recyclerView;
    public View panel;
    public View loading;

    public static View getPanel(BaseFragment fragment) {
        return fragment.panel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base, container, false);
        recyclerView = v.findViewById(R.id.base_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        panel = v.findViewById(R.id.base_panel);
        loading = v.findViewById(R.id.base_loading);
        return v;
    }

    public void showControls() {
        hideLoading();
        recyclerView.post(new ShowRecyclerView(this));
        panel.post(new HidePanel(this));
    }

    public void hideControls() {
        hideLoading();
        recyclerView.post(new HideRecyclerView(this));
        panel.post(new ShowPanel(this));
    }

    public void showEmpty() {
        hideControls();
    }

    public void hideLoading() {
        loading.post(() -> loading.setVisibility(View.GONE));
    }

    public boolean isDownloaded(T bean) {
        return false;
    }

    public String getSavePath(T bean) {
        return null;
    }

    /** Deletes a file or a folder with all it holds. */
    public void processPath(String path) {
        FileUtil.deleteFile(path);
    }
}
