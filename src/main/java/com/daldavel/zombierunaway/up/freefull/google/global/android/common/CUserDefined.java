/*
 * Exposes dialogs, web links and ranking lookups through a CWrapper subclass bound to one
 * activity. Each dialog and the user-agreement link are built inside runOnUiThread runnables,
 * since Android dialogs must be created on the UI thread. The progress dialog is kept in a field
 * so that a later cancelProgressBar can reach it. The ranking getters read
 * HubRankingManager.recvDatas by index, so i must lie within that static array, and
 * getNumOfRanking reports what the last getMyrank call found.
 */
package com.daldavel.zombierunaway.up.freefull.google.global.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.daldavel.wrapper.kernel.CWrapper;
import com.daldavel.zombierunaway.up.ranking.HubRankingManager;

public class CUserDefined extends CWrapper {
	private Activity mActivity = null;

	public CUserDefined(Activity activity, GLSurfaceView view) {
		mActivity = activity;
	}

	public void goToReview(final String title, final String message,
			final String reviewURL) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mActivity);

				alertDialogBuilder
						.setPositiveButton("OK",
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(reviewURL));
										mActivity.startActivity(intent);
									}
								})
						.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).setTitle(title).setMessage(message)
						.setIcon(R.drawable.ic_launcher).show();

			}
		});
	}

	private ProgressDialog progressDialog;

	public void showProgressBar() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(mActivity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("wait for a while...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * This is posted to the UI thread after showProgressBar's runnable, so it cancels the dialog
	 * that runnable created.
	 */
	public void cancelProgressBar() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Guards the case where no dialog has been created yet.
				if (progressDialog != null)
					progressDialog.cancel();
			}
		});
	}

	public void getRankingGlobal() {
		HubRankingManager hrm = new HubRankingManager();
		hrm.sendMyDataForGlobal();
	}

	public void getRankingFriends() {
		HubRankingManager hrm = new HubRankingManager();
		hrm.sendMyDataForFriend();
	}

	/**
	 * The rank text is parsed as is, so it must hold an integer.
	 */
	public int getRank(int i) {
		return Integer.parseInt(HubRankingManager.recvDatas[i].rank);
	}

	public String getNickname(int i) {
		return HubRankingManager.recvDatas[i].nickname;
	}

	/**
	 * An empty score string counts as 0; any other text must parse as an int.
	 */
	public int getScore(int i) {
		int score = 0;
		if (!HubRankingManager.recvDatas[i].score.equals(""))
			score = Integer
					.parseInt(HubRankingManager.recvDatas[i].score);
		return score;
	}

	public int getMaxCombo(int i) {
		int maxcombo = 0;
		if (!HubRankingManager.recvDatas[i].maxcombo.equals(""))
			maxcombo = Integer
					.parseInt(HubRankingManager.recvDatas[i].maxcombo);
		return maxcombo;
	}

	/**
	 * Scans every entry and keeps the last non-empty myrank, recording its position in
	 * numOfRanking: with myrank set only at index 2 as "15", it returns 15 and numOfRanking
	 * becomes 3. If none is set, it returns 0 and numOfRanking keeps its old value.
	 */
	public int getMyrank() {
		int myrank = 0;
		for (int i = 0; i < HubRankingManager.recvDatas.length; i++) {
			if (!HubRankingManager.recvDatas[i].myrank
					.equals("")) {
				myrank = Integer
						.parseInt(HubRankingManager.recvDatas[i].myrank);

				numOfRanking = i + 1;
			}
		}
		return myrank;
	}

	private int numOfRanking = 0;

	public int getNumOfRanking() {
		return this.numOfRanking;
	}

	public void showWarningMemoryHackDialog() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mActivity);

				alertDialogBuilder
						.setPositiveButton("OK",
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Ends the game through native code; the dialog is not
										// cancelable, so OK is the only way to close it.
										gameExit();
									}
								})
						.setTitle("Zombie Runaway UP")
						.setMessage("데이터가 임의로 변경되어 게임을 종료 합니다.")
						.setIcon(R.drawable.ic_launcher).setCancelable(false)
						.show();
			}
		});
	}

	public void goToWebMoreGames() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://m.gamestudio.example"));
		mActivity.startActivity(intent);
	}

	public void goToUserAgreement(final String link) {
		// Logs the link at error level under the KERNEL tag, then opens it on the UI thread.
		Log.e("KERNEL", "link = " + link);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				mActivity.startActivity(intent);

			}
		});
	}

	private static native void gameExit();
}
