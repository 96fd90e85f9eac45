package com.ellaza.meldeza.launcher.presenters.manager;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.common.constants.Commons;
import com.ellaza.meldeza.launcher.models.bean.navi.DatastoreInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The offline map data: the catalogue of the data server and each item's state on the phone.
 * Downloads run one after another on a worker thread into Commons.naviPath (item id + ".dat", the
 * version beside it in ".ver"); a paused download keeps its part file and resumes from it. The
 * listener hears every change on the main thread. getDatastoreDatas() is always the same list.
 */
public class DatastoreManager {
	/** The data server; its address is set through ServerSettings. */
	public static final String DATASTORE_HOST = "http://datastore.navi.invalid";

	public static class InstanceHolder {
		public static final DatastoreManager datastoreManager = new DatastoreManager();
	}

	public interface DatastoreRefreshListener {
		void datastoreRefresh();
	}

	private final ArrayList<DatastoreInfo> mDatas = new ArrayList<DatastoreInfo>();
	/** Catalogue version of each item, by id. */
	private final java.util.Map<String, Integer> mVersions = new java.util.HashMap<String, Integer>();
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "datastore");
			t.setDaemon(true);
			return t;
		}
	});
	private DatastoreRefreshListener mListener;

	public void init(DatastoreRefreshListener listener) {
		mListener = listener;
		refresh();
	}

	/** Fetches the catalogue again and re-reads the state of every item. */
	public void refresh() {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray catalog = new JSONArray(new String(get("/datastore/catalog"), StandardCharsets.UTF_8));
					final ArrayList<DatastoreInfo> items = new ArrayList<DatastoreInfo>();
					for (int i = 0; i < catalog.length(); i++) {
						items.add(parse(catalog.getJSONObject(i)));
					}
					mMain.post(new Runnable() {
						@Override
						public void run() {
							merge(items);
							notifyChanged();
						}
					});
				} catch (Exception e) {
					notifyChanged();
				}
			}
		});
	}

	public ArrayList<DatastoreInfo> getDatastoreDatas() {
		return mDatas;
	}

	public void downloadOrUpgradeItem(DatastoreInfo info) {
		if (info == null || info.isHasChildren() || info.getDataUpdateTask() != null) {
			return;
		}
		if (info.getDataStoreState() == DatastoreInfo.STORE_DOWNLOADED) {
			return;
		}
		info.setLoadedSize(0);
		partFile(info.getItemId()).delete();
		queue(info);
	}

	public void pauseDataItem(String id) {
		DatastoreInfo info = find(id);
		if (info != null && info.canPause()) {
			info.setDataUpdateTaskState(DatastoreInfo.TASK_PAUSED);
			notifyChanged();
		}
	}

	public void resumeItems(DatastoreInfo... infos) {
		for (DatastoreInfo info : infos) {
			if (info != null && info.isPaused()) {
				queue(info);
			}
		}
	}

	public void retryItems(DatastoreInfo... infos) {
		for (DatastoreInfo info : infos) {
			if (info != null && info.isFailed()) {
				queue(info);
			}
		}
	}

	public void deleteDataItem(String id) {
		DatastoreInfo info = find(id);
		if (info == null) {
			return;
		}
		info.setDataUpdateTask(null);
		info.setDataUpdateTaskState(DatastoreInfo.TASK_NONE);
		info.setLoadedSize(0);
		dataFile(id).delete();
		versionFile(id).delete();
		partFile(id).delete();
		info.setDataStoreState(DatastoreInfo.STORE_NONE);
		notifyChanged();
	}

	private void queue(final DatastoreInfo info) {
		final Object task = new Object();
		info.setDataUpdateTask(task);
		info.setDataUpdateTaskState(DatastoreInfo.TASK_WAITING);
		notifyChanged();
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				download(info, task);
			}
		});
	}

	/** Runs on the worker: loads the rest of the item's file, then puts it in place. */
	private void download(final DatastoreInfo info, final Object task) {
		if (!stillRunning(info, task)) {
			return;
		}
		setTaskState(info, task, DatastoreInfo.TASK_DOWNLOADING);
		String id = info.getItemId();
		File part = partFile(id);
		HttpURLConnection conn = null;
		try {
			part.getParentFile().mkdirs();
			long from = part.length();
			conn = (HttpURLConnection) new URL(ServerSettings.url(DATASTORE_HOST + "/datastore/file?id="
					+ URLEncoder.encode(id, "UTF-8"))).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (from > 0) {
				conn.setRequestProperty("Range", "bytes=" + from + "-");
			}
			int code = conn.getResponseCode();
			if (code != 200 && code != 206) {
				throw new IOException("HTTP " + code);
			}
			boolean append = code == 206;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part, append);
			long loaded = append ? from : 0;
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					loaded += n;
					final long l = loaded;
					mMain.post(new Runnable() {
						@Override
						public void run() {
							if (info.getDataUpdateTask() == task) {
								info.setLoadedSize(l);
								notifyChanged();
							}
						}
					});
					if (!stillRunning(info, task)) {
						return;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			setTaskState(info, task, DatastoreInfo.TASK_INSTALLING);
			File data = dataFile(id);
			data.delete();
			if (!part.renameTo(data)) {
				throw new IOException("cannot install " + data);
			}
			final Integer version = mVersions.get(id);
			writeVersion(id, version == null ? 0 : version);
			final long size = data.length();
			mMain.post(new Runnable() {
				@Override
				public void run() {
					if (info.getDataUpdateTask() == task) {
						info.setDataUpdateTask(null);
						info.setDataUpdateTaskState(DatastoreInfo.TASK_NONE);
						info.setLocalDataSize(size);
						info.setLoadedSize(0);
						info.setInstallProgress(1f);
						info.setDataStoreState(DatastoreInfo.STORE_DOWNLOADED);
						notifyChanged();
					}
				}
			});
		} catch (IOException | RuntimeException e) {
			setTaskState(info, task, DatastoreInfo.TASK_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Whether the task is still the item's task and not paused (read from the worker). */
	private boolean stillRunning(DatastoreInfo info, Object task) {
		return info.getDataUpdateTask() == task && info.getDataUpdateTaskState() != DatastoreInfo.TASK_PAUSED;
	}

	private void setTaskState(final DatastoreInfo info, final Object task, final int state) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (info.getDataUpdateTask() == task && info.getDataUpdateTaskState() != DatastoreInfo.TASK_PAUSED) {
					info.setDataUpdateTaskState(state);
					notifyChanged();
				}
			}
		});
	}

	private DatastoreInfo parse(JSONObject o) throws org.json.JSONException {
		DatastoreInfo info = new DatastoreInfo(o.getString("id"), o.getString("name"));
		mVersions.put(info.getItemId(), o.optInt("version"));
		info.setUpdataDataSize(o.optLong("size"));
		JSONArray children = o.optJSONArray("children");
		long total = 0;
		for (int i = 0; children != null && i < children.length(); i++) {
			DatastoreInfo child = parse(children.getJSONObject(i));
			info.getCityInfos().add(child);
			total += child.getUpdataDataSize();
		}
		if (children != null) {
			info.setUpdataDataSize(total);
		}
		info.setLocalDataSize(info.getUpdataDataSize());
		info.setDescription(children == null ? null : children.length() + "个城市");
		return info;
	}

	/** Takes a fresh catalogue into the kept list: known items keep their object and task. */
	private void merge(ArrayList<DatastoreInfo> fresh) {
		ArrayList<DatastoreInfo> merged = new ArrayList<DatastoreInfo>();
		for (DatastoreInfo f : fresh) {
			DatastoreInfo old = find(f.getItemId());
			DatastoreInfo keep = old != null ? old : f;
			if (old != null) {
				old.setUpdataDataSize(f.getUpdataDataSize());
				old.setDescription(f.getDescription());
				old.getCityInfos().clear();
				for (DatastoreInfo c : f.getCityInfos()) {
					DatastoreInfo oc = find(c.getItemId());
					old.getCityInfos().add(oc != null ? oc : c);
				}
			}
			merged.add(keep);
		}
		mDatas.clear();
		mDatas.addAll(merged);
		for (DatastoreInfo info : mDatas) {
			readState(info);
			for (DatastoreInfo c : info.getCityInfos()) {
				readState(c);
			}
		}
	}

	/** Store state from the files on the phone: downloaded, or older than the catalogue. */
	private void readState(DatastoreInfo info) {
		if (info.isHasChildren()) {
			return;
		}
		File data = dataFile(info.getItemId());
		if (!data.isFile()) {
			info.setDataStoreState(DatastoreInfo.STORE_NONE);
			return;
		}
		info.setLocalDataSize(data.length());
		Integer version = mVersions.get(info.getItemId());
		info.setDataStoreState(version != null && readVersion(info.getItemId()) < version
				? DatastoreInfo.STORE_NEED_UPDATE : DatastoreInfo.STORE_DOWNLOADED);
	}

	private DatastoreInfo find(String id) {
		for (DatastoreInfo info : mDatas) {
			if (info.getItemId().equals(id)) {
				return info;
			}
			for (DatastoreInfo c : info.getCityInfos()) {
				if (c.getItemId().equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	private void notifyChanged() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMain.post(new Runnable() {
				@Override
				public void run() {
					notifyChanged();
				}
			});
			return;
		}
		if (mListener != null) {
			mListener.datastoreRefresh();
		}
	}

	private static File dataFile(String id) {
		return new File(Commons.naviPath, id + ".dat");
	}

	private static File partFile(String id) {
		return new File(Commons.naviPath, id + ".dat.part");
	}

	private static File versionFile(String id) {
		return new File(Commons.naviPath, id + ".ver");
	}

	private static int readVersion(String id) {
		try {
			return Integer.parseInt(new String(java.nio.file.Files.readAllBytes(versionFile(id).toPath()),
					StandardCharsets.UTF_8).trim());
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	private static void writeVersion(String id, int version) throws IOException {
		FileOutputStream out = new FileOutputStream(versionFile(id));
		try {
			out.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static byte[] get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerSettings.url(DATASTORE_HOST + path)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
