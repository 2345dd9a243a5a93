/*
 * Gives the plug-in's activities one shared lifecycle. onCreate registers the screen, then calls
 * bindView, builds the loading dialog, and calls initData and bindModel in that order. onDestroy
 * unregisters the screen and releases its view, and finishAllPresenter closes every registered
 * screen at once.
 */
package com.bramelio.plugin.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.view.progress.LoadingDialog;

import java.util.ArrayList;

/**
 * A screen of the plug-in: onCreate binds its view, its data and its model; its model's tasks come back
 * through modelCallBack. All the plug-in's screens close together when the pay ends.
 */
public abstract class BasePresenter extends Activity {
	/**
	 * Every live screen in creation order, shared by all subclasses so that one call can close
	 * them all.
	 */
	private static final ArrayList<BasePresenter> presenters = new ArrayList<BasePresenter>();

	protected LoadingDialog loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenters.add(this);
		bindView();
		// Built after bindView, so bindView can't use loading yet; initData and bindModel can.
		loading = new LoadingDialog(this);
		initData();
		bindModel();
	}

	protected abstract void bindView();

	protected abstract void initData();

	protected abstract void bindModel();

	protected abstract void releaseViewResource();

	public abstract void modelCallBack(TaskMessage message);

	public void finishAllPresenter() {
		// Loops over a copy, so screens that leave the list while the loop runs can't disturb it.
		for (BasePresenter presenter : new ArrayList<BasePresenter>(presenters)) {
			presenter.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenters.remove(this);
		releaseViewResource();
	}
}
