package com.brivivia.supersdk.storage;

import com.brivivia.supersdk.core.SdkStorage;
import com.brivivia.supersdk.util.FileStoreEngine;

import java.io.File;

public class FileStore {
	private static FileStore instance;

	private static FileStoreEngine fileStore;

	public static synchronized FileStore getInstance() {

		if (instance == null) {
			String filePath = SdkStorage.configDir;

			// 初始化文件存储组件
			try {
				fileStore = FileStoreEngine.open(new File(filePath));
			} catch (Exception e) {
				//ignore.
			}

			instance = new FileStore();
		}

		return instance;
	}

	public void storeValue(String key, String value) {
		if (fileStore != null)
			fileStore.write(key, value);
	}

	public String loadValue(String key) {
		return fileStore != null ? fileStore.read(key) : null;
	}

	public boolean removeValue(String key) {
		return fileStore != null ? fileStore.delete(key) : false;
	}

}
