/*
 * Embeds a KsAdSDK content page as a child fragment and lets a button push text items into it.
 * Once the view exists, init builds a KsScene from the "key_scene" argument or from a default
 * position id, loads the page, turns on sub items and swaps the page's fragment into
 * R.id.fragment_container. Each tap on R.id.demo_testAdd runs loadSubAd, which builds as many
 * TextSubAd items as the page reports it can take and hands them over through addSubItem. The page
 * then drives each item through instantiateItem and its page callbacks, which only log.
 */
package com.norvavan.avatar.ui.ks;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvavan.avatar.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TestSubAdFragment extends Fragment {

    private static final String TAG = "TestSubAdFragment";

    /**
     * Set once in init and read again on every button tap, so loadSubAd relies on init having run
     * first.
     */
    private KsContentPage mContentPage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout must hold both R.id.fragment_container and
        // R.id.demo_testAdd, which init looks up later.
        return View.inflate(getContext(), R.layout.fragment_test_emptycontainer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because it calls getView(), which is non-null
        // only after onCreateView has returned.
        init();
    }

    /**
     * Every TextSubAd reports this same view type to the content page.
     */
    private static final int TYPE_IMG = 1;


    private void init() {

        // Stays null when there are no arguments or "key_scene" holds something other than a
        // KsScene, which selects the fallback below.
        KsScene scene = null;
        Bundle argument = getArguments();
        if (argument != null) {
            Serializable ext = argument.getSerializable("key_scene");
            if (ext instanceof KsScene) {
                scene = ((KsScene) ext);
                // Only the position id of the passed scene is kept; a fresh scene is built from
                // it, so no other setting on the passed scene reaches the load.
                scene = new KsScene.Builder(scene.getPosId()).build();
            }
        }
        if (scene == null) {
            // Fallback when no usable scene was passed, using the content page position id from
            // TestPosId.
            scene = new KsScene.Builder(TestPosId.POSID_CONTENT_PAGE.posId).build();

        }


        mContentPage = KsAdSDK.getLoadManager().loadContentPage(scene);
        // Enabled before the fragment is attached, so the page accepts the items that loadSubAd
        // adds later.
        mContentPage.setAddSubEnable(true);
        // The load callbacks are empty, so load errors show nothing to the user.
        mContentPage.addPageLoadListener(new KsContentPage.OnPageLoadListener() {

            @Override
            public void onLoadError(KsContentPage ksContentPage, String s) {
            }

            @Override
            public void onLoadStart(KsContentPage ksContentPage, int count) {
            }

            @Override
            public void onLoadFinish(KsContentPage ksContentPage, int count) {
            }

        });


        // The content page fragment goes into a container inside this fragment's view, so it is a
        // child of this fragment and goes and comes back with it.
        FragmentManager manager = getChildFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, mContentPage.getFragment());
        // Commits even if the state was already saved, without throwing; the swap may then be lost
        // when the fragment is restored.
        transaction.commitAllowingStateLoss();

        View testAdd = getView().findViewById(R.id.demo_testAdd);
        testAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubAd();
            }
        });

    }

    /**
     * Builds one item per free slot the page reports; with a count of 0 an empty list is still
     * passed and the toast reports 0.
     */
    private void loadSubAd() {
        int subCountInPage = mContentPage.getSubCountInPage();
        List<KsContentPage.SubShowItem> items = new ArrayList<>();
        Random ran = new Random();
        for (int i = 0; i < subCountInPage; i++) {
            // The random id is in 0 to 9999, so two items can share one; the position i tells them
            // apart in the text.
            TextSubAd ad = new TextSubAd(getContext(), "插入内容:position: " + i + " , id: " + ran.nextInt(10000));
            items.add(ad);
        }
        Toast.makeText(getActivity(), "插入广告" + subCountInPage + "条", Toast.LENGTH_SHORT).show();

        mContentPage.addSubItem(items);

    }

    /**
     * A plain white full-size text view shown by the content page as one inserted item.
     */
    private class TextSubAd extends KsContentPage.SubShowItem {


        private final Context mContext;
        private final String mTitle;
        /**
         * Created lazily and then reused, so one item always hands the page the same view.
         */
        private TextView mTextView;

        TextSubAd(Context context, String title) {
            mTitle = title;
            mContext = context;
        }

        @Override
        public View instantiateItem() {
            // The view is built only on the first call; later calls just reset the title text on
            // the cached view.
            if (mTextView == null) {
                mTextView = new TextView(mContext);
                mTextView.setBackgroundColor(Color.WHITE);
                mTextView.setTextColor(Color.BLACK);
                mTextView.setGravity(Gravity.CENTER);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT
                        , FrameLayout.LayoutParams.MATCH_PARENT);
                mTextView.setLayoutParams(layoutParams);
            }
            mTextView.setText(mTitle);
            return mTextView;
        }

        @Override
        public void onPageVisibleChange(boolean isVisiable) {
            // hashCode ties each log line to one item instance across its page callbacks.
            Log.d(TAG, "onPageVisibleChange isVisiable:" + isVisiable + ", this:" + hashCode());
        }

        // 可以标记当前内容 进入页面了
        @Override
        public void onPageCreate() {
            super.onPageCreate();
            Log.d(TAG, "onPageCreate:" + hashCode());
        }


        @Override
        public void onPageResume() {
            Log.d(TAG, "onPageResume:" + hashCode());

        }

        // 可以标记当前内容离开页面了
        @Override
        public void onPagePause() {
            Log.d(TAG, "onPagePause:" + hashCode());

        }

        @Override
        public void onPageDestroy() {
            Log.d(TAG, "onPageDestroy:" + hashCode());
        }


        @Override
        public int getItemViewType() {
            return TYPE_IMG;
        }
    }


}
