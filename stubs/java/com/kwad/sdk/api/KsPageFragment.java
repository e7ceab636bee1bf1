/*
 * Stand-in for the Kuaishou content SDK's page fragment: an empty page. When its view is made it
 * tells the page that made it (if any), so the page can report to its listeners.
 */
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class KsPageFragment extends Fragment {

    /**
     * Implemented by the pages; absent after the fragment is re-created from saved state.
     */
    interface Host {
        void onPageViewCreated(ViewGroup root);

        void onPageViewDestroyed(ViewGroup root);
    }

    private Host host;

    public KsPageFragment() {
    }

    void setHost(Host host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (host != null) host.onPageViewCreated((ViewGroup) view);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (host != null && view != null) host.onPageViewDestroyed((ViewGroup) view);
        super.onDestroyView();
    }
}
