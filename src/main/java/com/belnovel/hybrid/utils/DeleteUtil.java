/*
 * Singleton queue of file and directory paths waiting to be deleted. addDelete enqueues non-null
 * paths, and startDelete drains the queue and deletes each path through FileUtil.
 */
package com.belnovel.hybrid.utils;

import java.util.concurrent.ArrayBlockingQueue;

@SuppressWarnings("WeakerAccess")
public class DeleteUtil {

    private static DeleteUtil INSTANCE;

    private ArrayBlockingQueue<String> deleteQueue;

    private DeleteUtil() {
        // Fixed capacity of 64. Once the queue is full, offer drops new paths without any error.
        deleteQueue = new ArrayBlockingQueue<>(64);
    }

    public static DeleteUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (DeleteUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeleteUtil();
                }
            }
        }
        return INSTANCE;
    }

    public void startDelete() {
        // Runs on the caller's thread until the queue is empty. Each path is deleted recursively,
        // whether it is a file or a directory.
        while (deleteQueue.size() != 0){
            FileUtil.deleteFile(deleteQueue.poll());
        }
        L.d("删除完成");
    }

    public void addDelete(String path){
        if (path != null) {
            L.d(String.format("%s 被添加入待删除列表", path));
            deleteQueue.offer(path);
        } else {
            L.e("文件或目录路径为null");
        }
    }

}
