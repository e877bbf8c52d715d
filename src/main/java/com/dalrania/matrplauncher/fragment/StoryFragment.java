/*
 * Keeps its own StoryDatabase, filled from the stories request in notifyDataChanged, and a
 * horizontal StoryPagerAdapter strip that marks the current story. show records the index and the
 * tile rectangle and calls showView. onCreateView builds the view only once and leaves it hidden,
 * and transactionShow animates it from the tile to full size. showStory is the one place that
 * changes the shown story: it checks the bounds, sets the captions, the details button and the
 * strip, loads the full image and posts a read report. Prev and next call showStory with mIndex
 * minus or plus one, and the close button and the back key hide the viewer.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.adapter.StoryPagerAdapter;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.structures.StoryDatabase;
import com.dalrania.matrplauncher.structures.StoryInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The story viewer: opens a story of the main screen's strip full screen, growing out of its tile,
 * and pages through the stories; a tap on the right half goes on, on the left half back. Each story
 * shown is reported read.
 */
public class StoryFragment extends LauncherUI {
    private final StoryDatabase mStoryDatabase = new StoryDatabase();
    private ImageView mImage;
    private TextView mCaptionTop, mCaptionBottom;
    private FrameLayout mBtnDetails;
    private StoryPagerAdapter mPagerAdapter;
    private RecyclerView mPager;
    /**
     * showStory sets this only after its bounds check, so stepping out of range leaves it at the
     * last story shown.
     */
    private int mIndex;
    private int mTileX, mTileY, mTileWidth, mTileHeight;

    public StoryFragment(MainActivity context) {
        super(context);
    }

    /** Opens story index; x, y, width and height are the window rectangle of its tile. */
    public void show(int index, int x, int y, int width, int height) {
        // The index is not checked here; showStory checks it once the stories response arrives in
        // notifyDataChanged.
        mIndex = index;
        mTileX = x;
        mTileY = y;
        mTileWidth = width;
        mTileHeight = height;
        showView();
    }

    @Override
    protected void onCreateView() {
        // The guard stops a second call from inflating and adding another copy while one is
        // showing.
        if (isShow()) return;

        mView = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_story, null);
        mContext.getLauncherUI().addView(mView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mImage = mView.findViewById(R.id.story_image);
        mCaptionTop = mView.findViewById(R.id.story_caption_top);
        mCaptionBottom = mView.findViewById(R.id.story_caption_bottom);
        mBtnDetails = mView.findViewById(R.id.story_details);
        mPager = mView.findViewById(R.id.story_pager);
        ImageView btnClose = mView.findViewById(R.id.btn_close);

        mPagerAdapter = new StoryPagerAdapter(mContext);
        mPager.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mPager.setAdapter(mPagerAdapter);

        btnClose.setOnTouchListener(new ButtonAnimator(mContext, btnClose));
        btnClose.setOnClickListener(v -> hideView());
        mBtnDetails.setOnTouchListener(new ButtonAnimator(mContext, mBtnDetails));
        mBtnDetails.setOnClickListener(v -> {
            try {
                // The link of the story at mIndex opens in whatever app handles ACTION_VIEW. Any
                // exception, such as having no such app, only shows a toast.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mStoryDatabase.getStoryList().get(mIndex).detailsUrl)));
            } catch (Exception ex) {
                Toast.makeText(mContext, "Ошибка запуска браузера!", Toast.LENGTH_SHORT).show();
            }
        });
        // With three stories, next on story 2 asks for index 3, and so the viewer closes.
        mView.findViewById(R.id.story_prev).setOnClickListener(v -> showStory(mIndex - 1));
        mView.findViewById(R.id.story_next).setOnClickListener(v -> showStory(mIndex + 1));

        mView.setVisibility(View.GONE);
    }

    /**
     * The stories come from the main screen's request, answered from the cache.
     */
    @Override
    public void notifyDataChanged() {
        if (isShow()) {
            mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getStoriesUrl(), null,
                    true, true, new NetworkManager.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The strip gets the new count before showStory marks and scrolls
                                // to a row.
                                mStoryDatabase.putData(new JSONObject(response));
                                mPagerAdapter.setStoryCount(mStoryDatabase.getStoryList().size());
                                showStory(mIndex);
                            } catch (JSONException e) {
                                // Parsing errors are only printed, and showStory is not called.
                                e.printStackTrace();
                            }
                        }
                    }, null);
        }
    }

    /** Past the last story or before the first, the viewer closes. */
    void showStory(int index) {
        ArrayList<StoryInfo> stories = mStoryDatabase.getStoryList();
        if (index < 0 || index >= stories.size()) {
            hideView();
            return;
        }
        mIndex = index;
        StoryInfo story = stories.get(index);
        mCaptionTop.setText(story.captionTop);
        mCaptionBottom.setText(story.captionBottom);
        // isEmpty is called on detailsUrl, so every story must have a non-null link, even if it is
        // empty.
        mBtnDetails.setVisibility(story.detailsUrl.isEmpty() ? View.GONE : View.VISIBLE);
        mPagerAdapter.setSelectedId(index);
        // The strip scrolls to two positions past the story: story 3 scrolls it to position 5.
        mPager.smoothScrollToPosition(index + 2);
        // The old picture is cleared first, so the previous story's image never shows under the
        // new captions while the new one loads.
        mImage.setImageDrawable(null);
        mContext.getNetworkManager().addImageRequestToQueue(this, story.imageFullUrl, new NetworkManager.ImageResponseListener() {
            @Override
            public void onResponse(Drawable image) {
                // Images arrive later. A response for a story the user has since paged away from,
                // or one that arrives after the viewer closed, is dropped.
                if (isShow() && mIndex == index) mImage.setImageDrawable(image);
            }
        });

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("storyId", String.valueOf(story.id)));
        // Every story shown is reported, even one already marked read, and a successful reply
        // clears isNew on that StoryInfo.
        mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getStoryReadUrl(), params,
                false, false, response -> story.isNew = false, error -> false);
    }

    @Override
    protected ViewPropertyAnimator transactionShow() {
        // Grows out of the tile that was tapped.
        mView.clearAnimation();
        mView.setVisibility(View.VISIBLE);
        mView.setAlpha(0);
        mView.setPivotX(0);
        mView.setPivotY(0);
        // A 200×300 tile at (40, 100) in a 1000×1500 launcher gives a scale of 0.2 on both axes
        // and a shift of (40, 100). With the pivot at the top-left, the view starts exactly over
        // the tile and then grows to full size over 250 ms. Before layout the size is 0, so this
        // step is skipped and the viewer only fades in.
        if (mContext.getLauncherUI().getWidth() > 0 && mContext.getLauncherUI().getHeight() > 0) {
            mView.setScaleX(mTileWidth / (float) mContext.getLauncherUI().getWidth());
            mView.setScaleY(mTileHeight / (float) mContext.getLauncherUI().getHeight());
            mView.setTranslationX(mTileX);
            mView.setTranslationY(mTileY);
        }
        return mView.animate().alpha(1).scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250);
    }

    @Override
    public boolean onBackPressed() {
        // When the viewer is hidden, false is returned and the back key is left unhandled here.
        if (!isShow()) return false;
        hideView();
        return true;
    }

    @Override
    public boolean isModal() {
        return true;
    }
}
