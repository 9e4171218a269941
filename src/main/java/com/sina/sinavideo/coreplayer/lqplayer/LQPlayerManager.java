/*
 * Process-wide registry of live LQMediaPlayer instances that shifts other players' display views
 * aside when an overlapping player opens, and puts them back later. moveView pushes a view right
 * by setting its left margin and marks that player with isMove. resetMoveState clears those marks,
 * and restoreView clears them and sets the margins back to 0. setContext must be called first,
 * because moveView does nothing without a context, which it needs to read the screen orientation.
 */
package com.sina.sinavideo.coreplayer.lqplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 流媒体播放器状态管理类
 * 
 */
public class LQPlayerManager 
{
	private static final String TAG = "LQPlayerManager";
	private ArrayList<LQMediaPlayer> playerList = new ArrayList<LQMediaPlayer>();
	/**
	 * volatile so the unlocked first check in getInstance sees a fully constructed object.
	 */
	private static volatile LQPlayerManager mInstance;
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists. The second check
	 * stops two threads that both saw null from creating two managers.
	 */
	public static LQPlayerManager getInstance() {
		if (mInstance == null) {
			synchronized (LQPlayerManager.class) {
				if (mInstance == null) {
					Log.v(TAG, "LQPlayerManager: new instance");
					mInstance = new LQPlayerManager();
				}
			}
		}
		return mInstance;
	}

	protected int getPlayerCount()
	{
		return playerList.size();
	}
	
	/**
	 * Returns the live list, not a copy, so changes through it affect the registry.
	 */
	protected ArrayList<LQMediaPlayer> getPlayerList()
	{
		return playerList;
	}
	
	/**
	 * Duplicates are kept, so adding the same player twice needs two removals.
	 */
	public void addPlayer(LQMediaPlayer mediaPlayer)
	{
		if(null != playerList) {
			playerList.add(mediaPlayer);
		}
	}
	
	public void removePlayer(LQMediaPlayer mediaPlayer)
	{
		if(null != playerList)
		{
			// Removes only the first matching entry.
			if(playerList.contains(mediaPlayer)) {
				playerList.remove(mediaPlayer);
			}
		}
	}
	
	/**
	 * Acts only when the given player's item has isOverlap set. Walks the other players in list
	 * order and stops the whole walk at the first one already marked as moved, leaving the players
	 * after it untouched. Each player reached is marked, even when its state is outside
	 * STATE_OPENED to STATE_PLAYING and its view is not changed.
	 */
	public void moveView(LQMediaPlayer mediaPlayer) {
		if(context == null) {
			return;
		}
		
		if(mediaPlayer.getPlayerItem() != null && mediaPlayer.getPlayerItem().isOverlap != 0) {
			for(int i = 0; i < playerList.size();i++)
			{
				LQMediaPlayer curPlayer = playerList.get(i);
				if(curPlayer != mediaPlayer)
				{
					if(curPlayer.isMove == 1) {
						break;
					}
					// 标记已经MOVE
					curPlayer.isMove = 1;
					int state = curPlayer.getPlayerState();
					if(state >= LQMediaPlayerConstants.PlayerState.STATE_OPENED && state <= LQMediaPlayerConstants.PlayerState.STATE_PLAYING) {
						// Portrait uses the player's initial width and landscape its initial
						// height. Example: mInitWidth 720 in portrait gives leftMargin 719, which
						// pushes the view's left edge nearly its full width to the right.
						int width = curPlayer.mInitWidth;
						
						if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							Log.v(TAG, "orientation == Configuration.ORIENTATION_PORTRAIT");
						} else {
							Log.v(TAG, "orientation != Configuration.ORIENTATION_PORTRAIT");
							width = curPlayer.mInitHeight;
						}
						
						Log.v(TAG, "moveView: width = " + width);
						
						ViewGroup.LayoutParams layoutParams;
						// A null SurfaceView means the player renders to a TextureView, whose
						// params are used instead.
						if(curPlayer.getDisplayView() == null)
						{
							//使用TextureView播放
							layoutParams = curPlayer.getDisplayTextureView().getLayoutParams();
						}
						else
						{
							//使用SurfaceView播放
							layoutParams = curPlayer.getDisplayView().getLayoutParams();
						}
						// Only these three layout types get a margin; params of any other type are
						// set back unchanged.
						if(layoutParams instanceof LinearLayout.LayoutParams){
							LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
							width += 0;	
							linearParams.leftMargin = width - 1;
							Log.v(TAG, "moveView: LinearLayout linearParams.leftMargin = " + linearParams.leftMargin);
						}else if(layoutParams instanceof FrameLayout.LayoutParams){
							FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
							width += 0;
							frameParams.leftMargin = width - 1;
							Log.v(TAG, "moveView: FrameLayout frameParams.leftMargin = " + frameParams.leftMargin);
						}else if(layoutParams instanceof RelativeLayout.LayoutParams){
							RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
							width += 0;
							relativeParams.leftMargin = width - 1;
							Log.v(TAG, "moveView: RelativeLayout relativeParams.leftMargin = " + relativeParams.leftMargin);
						}
				
						// setLayoutParams followed by requestLayout makes the parent lay the view
						// out again with the new margin.
						if(curPlayer.getDisplayView() == null)
						{
							//使用TextureView播放
							curPlayer.getDisplayTextureView().setLayoutParams(layoutParams);
							curPlayer.getDisplayTextureView().requestLayout();
						}
						else
						{
							//使用SurfaceView播放
							curPlayer.getDisplayView().setLayoutParams(layoutParams);
							curPlayer.getDisplayView().requestLayout();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears the moved mark on every player except the given one, without touching views, so the
	 * next moveView processes them again.
	 */
	public void resetMoveState(LQMediaPlayer mediaPlayer) {
		for(int i = 0; i < playerList.size();i++)
		{
			LQMediaPlayer curPlayer = playerList.get(i);
			if(curPlayer != mediaPlayer)
			{
				curPlayer.isMove = 0;
			}
		}
	}
	
	/**
	 * Unlike moveView, this walk has no early stop and needs no context. Every other player's mark
	 * is cleared, and players from STATE_OPENED to STATE_PLAYING get leftMargin 0 back.
	 */
	public void restoreView(LQMediaPlayer mediaPlayer) {
		if(mediaPlayer.getPlayerItem() != null && mediaPlayer.getPlayerItem().isOverlap != 0) {
		for(int i = 0; i < playerList.size();i++)
		{
			LQMediaPlayer curPlayer = playerList.get(i);
			if(curPlayer != mediaPlayer)
			{
				curPlayer.isMove = 0;
				
				int state = curPlayer.getPlayerState();
				if(state >= LQMediaPlayerConstants.PlayerState.STATE_OPENED && state <= LQMediaPlayerConstants.PlayerState.STATE_PLAYING) {
					ViewGroup.LayoutParams layoutParams;
					if(curPlayer.getDisplayView() == null)
					{
						//使用TextureView播放
						layoutParams = curPlayer.getDisplayTextureView().getLayoutParams();
					}
					else
					{
						//使用SurfaceView播放
						layoutParams = curPlayer.getDisplayView().getLayoutParams();
					}
					if(layoutParams instanceof LinearLayout.LayoutParams){
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
						linearParams.leftMargin = 0;
					}else if(layoutParams instanceof FrameLayout.LayoutParams){
						FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
						frameParams.leftMargin = 0;
					}else if(layoutParams instanceof RelativeLayout.LayoutParams){
						RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
						relativeParams.leftMargin = 0;
					}
					
					if(curPlayer.getDisplayView() == null)
					{
						//使用TextureView播放
						curPlayer.getDisplayTextureView().setLayoutParams(layoutParams);
						curPlayer.getDisplayTextureView().requestLayout();
					}
					else
					{
						//使用SurfaceView播放
						curPlayer.getDisplayView().setLayoutParams(layoutParams);
						curPlayer.getDisplayView().requestLayout();
					}
				}
			}
		}
	}
	}
	
}
