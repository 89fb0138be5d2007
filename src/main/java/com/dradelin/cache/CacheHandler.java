/*
 * Stores byte payloads under normalized keys in an OrmLite-backed table. Payloads up to 3 KB stay
 * inline in the row, and larger ones go to '.dat' files whose row keeps only metadata. A small map
 * of weakly held CacheObject instances sits in front. getCache checks that map first, then falls
 * back to readCache and remembers what it built, while the setLocalResource overloads feed
 * writeCache and the map. A row's flag says where its bytes live (true inline, false in a file),
 * and writeCache, readCache, removeCacheRow and cleanExpiredData all branch on it. cleanCache and
 * cleanAll start AsyncTasks that run doCleanCache and doCleanAll off the caller's thread, trimming
 * rows by alterTime or wiping the cache directories and table.
 */
package com.dradelin.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.dradelin.util.AidianApplication;
import com.dradelin.util.BitmapUtil;
import com.dradelin.util.FileUtil;
import com.dradelin.util.GlobalSetting;
import com.dradelin.util.Util;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cache handler This class is used to cache resources, that contains 1.memory
 * loaded cache data 2.persistent database storage cache data
 *
 */
@TargetApi(3)
public class CacheHandler {

    /**
     * Obtained once in initDataHelper; the constructor takes its DAO into mCacheDao.
     */
    private CacheDatabaseHelper mCacheDataHelper;

    private static final String CACHE_DIR = "cache";

    // 缓存策略参数--缓存优先级 1.当sd卡空间充足 则优先在sd卡下开辟缓存目录(外存) 2.当sd卡不存在or空间不足 则采用(内存/data/data/应用程序名/cache) 。
    // 缓存大小限制: 2.1 外存 100(M) 内存 10(M)

    /**
     * 内存可用大小
     */
    private static final int CACHE_AVAILABLE_DISK_MEMORY = 20 * 1024 * 1024;

    /**
     * sdcard上可用的缓存大小
     */
    private static final int CACHE_LIMIT_SIZE_MAX_SDCARD = 100 * 1024 * 1024;

    /**
     * 手机上可用的缓存大小
     */
    private static final int CACHE_LIMIT_SIZE_MAX_INTERNAL = 10 * 1024 * 1024;

    /**
     * Lower bound of 100 KB: doCleanCache trims a cache that is below its cap only once the stored
     * total has reached this size.
     */
    private static final int CACHE_LIMIT_SIZE_MIN = 100 * 1024;

    private Context mContext;

    /**
     * Created lazily under the class lock in getInstance; every caller shares this one instance.
     */
    private static CacheHandler _instance;

    /**
     * only save resource which < CACHE_STORE_BIG byte in database the other
     * resource will save as files
     */
    private static final int CACHE_STORE_BIG = 3 * 1024;

    /**
     * The external cache directory is <external files dir>/idea/cache, built by createCachePath.
     */
    private static final String APP_MAIN_DIR = "idea";

    /**
     * Appended to the normalized key to name a large payload's file, so each key maps to one file
     * name.
     */
    private static final String CACHE_FILE_EXTNAME = ".dat";

    /**
     * Static and reassigned by each file helper through createCachePath, so it holds the last
     * external directory resolved.
     */
    private static String mCachePath = "";

    /**
     * file lock
     */
    private Object FILE_LOCK = new Object();

    /**
     * Keys here are the raw keys passed to getCache and setLocalResource, not the normalized ones
     * the table uses; values are weak references, so the garbage collector may drop a loaded
     * object at any time.
     */
    private static Map<String, WeakReference<CacheObject>> loadedResource;

    /**
     * DAO for Cache rows with an Integer id; every lookup here goes through the key column instead
     * of the id.
     */
    private Dao<Cache, Integer> mCacheDao;
    /**
     * max number of cache object
     */
    private static final int MAX_CACHE_NUM = 20;

    /**
     * get instance
     *
     * @return
     */
    public static synchronized CacheHandler getInstance() {
        if (_instance == null) {
            // Uses the application-wide context rather than any caller's context.
            _instance = new CacheHandler(AidianApplication.getContext());
        }
        return _instance;
    }

    /**
     * private constructor
     *
     * @param context
     */
    private CacheHandler(Context context) {
        mContext = context;
        // The map is static but replaced here; with a single instance this runs once.
        loadedResource = new HashMap<String, WeakReference<CacheObject>>();
        mCachePath = createCachePath();
        initDataHelper();
        // Must follow initDataHelper, which supplies the helper the DAO comes from.
        mCacheDao = mCacheDataHelper.getCacheDao();

    }

    /**
     * create cache directory
     */
    public String createCachePath() {
        // mkdirs also creates missing parents; its result is not checked, so the path is returned
        // even if creation failed.
        StringBuffer fileName = new StringBuffer(APP_MAIN_DIR + File.separator + CACHE_DIR);
        File file = new File(AidianApplication.getContext().getExternalFilesDir(null), fileName.toString());
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    private void initDataHelper() {
        if (mCacheDataHelper == null) {
            // OpenHelperManager counts helper acquisitions; releaseDataHelper gives this one back.
            mCacheDataHelper = OpenHelperManager.getHelper(mContext, CacheDatabaseHelper.class);
        }
    }

    public void releaseDataHelper() {
        if (mCacheDataHelper != null) {
            OpenHelperManager.releaseHelper();
            mCacheDataHelper = null;
        }
    }

    /**
     * write cache
     *
     * @param key
     * @param content
     */
    public synchronized void writeCache(String key, byte[] content) {
        // Empty or missing keys and payloads are ignored without touching the table.
        if (content == null || content.length == 0 || key == null || key.length() == 0) {
            return;
        }
        // Every public table operation normalizes the key the same way, so rows and file names
        // match across calls.
        key = Util.cleanURLForCache(key);
        long size = content.length;
        // write database
        try {

            List<Cache> list = null;
            QueryBuilder<Cache, Integer> queryBuilder = mCacheDao.queryBuilder();
            queryBuilder.where().eq("key", key);
            // Only the first row with this key is used; reusing it below keeps one row per key.
            PreparedQuery<Cache> preparedQuery = queryBuilder.limit(Long.valueOf(1)).prepare();
            list = mCacheDao.query(preparedQuery);
            // Example: 5000 bytes exceeds 3072, so the row keeps only length and time and the
            // bytes go to <key>.dat; exactly 3072 bytes stay inline.
            if (size > CACHE_STORE_BIG) {// big cache store in files
                Cache cache = new Cache();
                if (list != null && list.size() > 0) {
                    cache = list.get(0);
                }
                cache.key = key;
                cache.content = null;
                cache.contentLength = size;
                cache.alterTime = System.currentTimeMillis();
                // false marks the payload as file-backed; readCache and removeCacheRow rely on it
                // to find the file.
                cache.flag = false;
                // The row is saved before the file is written; a row whose file cannot be read is
                // later deleted by readCache once readFile returns null.
                mCacheDao.createOrUpdate(cache);
                // write file
                writeFile(key + CACHE_FILE_EXTNAME, content);
            } else {
                Cache cache = new Cache();
                if (list != null && list.size() > 0) {
                    cache = list.get(0);
                    // a payload that was large before leaves its file behind
                    if (!cache.flag) {
                        removeFile(key + CACHE_FILE_EXTNAME);
                    }
                }
                cache.key = key;
                cache.content = content;
                cache.contentLength = size;
                cache.alterTime = System.currentTimeMillis();
                // true marks the bytes as stored inline in content.
                cache.flag = true;
                mCacheDao.createOrUpdate(cache);
            }
        } catch (Exception e) {
            // Database errors are only logged; the caller gets no signal that the write failed.
            e.printStackTrace();
        }

    }

    /**
     * read cache data
     *
     * @param key
     * @return
     */
    public synchronized byte[] readCache(String key) {
        key = Util.cleanURLForCache(key);
        byte[] b = null;
        try {
            // read from database
            List<Cache> list = null;
            QueryBuilder<Cache, Integer> queryBuilder = mCacheDao.queryBuilder();
            queryBuilder.where().eq("key", key);
            PreparedQuery<Cache> preparedQuery = queryBuilder.limit(Long.valueOf(1)).prepare();
            list = mCacheDao.query(preparedQuery);
            // No row means a miss, and null is returned.
            if (list != null && list.size() > 0) {
                Cache cache = list.get(0);
                if (cache.flag) {
                    // 当cache.content没有数据
                    b = cache.content;
                    // An inline row without bytes is unusable, so it is deleted and the read
                    // reports a miss.
                    if (b == null) {
                        mCacheDao.delete(cache);
                    }
                } else {
                    String fileName = key + CACHE_FILE_EXTNAME;
                    // read from files
                    b = readFile(fileName);
                    // A missing or unreadable file invalidates the entry: both file and row are
                    // removed so the next write starts clean.
                    if (b == null) {
                        removeFile(fileName);
                        mCacheDao.delete(cache);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            // On OutOfMemoryError the memory map is dropped to free heap, and null is returned.
            releaseMemory();
        }
        return b;
    }

    /**
     * The directory depends on GlobalSetting at call time; readFile and removeFile apply the same
     * test, so a name resolves to the same path as long as those two answers do not change.
     */
    private void writeFile(String file, byte[] content) {
        synchronized (FILE_LOCK) {
            String filePath;
            if (GlobalSetting.getInstance().isSDCardAvailable()
                    && !GlobalSetting.getInstance().isSystemMemoryVast()) {
                mCachePath = createCachePath();
                filePath = mCachePath + File.separator + file;
            } else {
                filePath = mContext.getCacheDir() + File.separator + file;
            }

            FileUtil.writeByteToFile(filePath, content);
        }
    }

    /**
     * Returns whatever FileUtil.readByteFromFile returns; readCache treats null as a missing file.
     */
    private byte[] readFile(String file) {
        synchronized (FILE_LOCK) {
            String filePath;
            if (GlobalSetting.getInstance().isSDCardAvailable()
                    && !GlobalSetting.getInstance().isSystemMemoryVast()) {
                mCachePath = createCachePath();
                filePath = mCachePath + File.separator + file;
            } else {
                filePath = mContext.getCacheDir().getAbsolutePath() + File.separator + file;
            }
            return FileUtil.readByteFromFile(filePath);
        }
    }

    private void removeFile(String file) {
        synchronized (FILE_LOCK) {
            String filePath;
            if (GlobalSetting.getInstance().isSDCardAvailable()
                    && !GlobalSetting.getInstance().isSystemMemoryVast()) {
                mCachePath = createCachePath();
                filePath = mCachePath + File.separator + file;
            } else {
                filePath = mContext.getCacheDir().getAbsolutePath() + File.separator + file;
            }

            FileUtil.removeFile(filePath);
        }
    }

    /**
     * remove cache row that is if cache.flag = 0 then remove the cache file
     *
     * @param key
     */
    public synchronized void removeCacheRow(String key) {
        key = Util.cleanURLForCache(key);
        try {
            List<Cache> list = null;
            QueryBuilder<Cache, Integer> queryBuilder = mCacheDao.queryBuilder();
            queryBuilder.where().eq("key", key);
            PreparedQuery<Cache> preparedQuery = queryBuilder.limit(Long.valueOf(1)).prepare();
            list = mCacheDao.query(preparedQuery);
            if (list != null && list.size() > 0) {
                Cache cache = list.get(0);
                // Only file-backed rows (flag false) have a .dat file to delete; the row itself is
                // deleted in both cases.
                if (!cache.flag) {
                    // remove file
                    String file = key + CACHE_FILE_EXTNAME;
                    removeFile(file);
                }
                // remove database item
                mCacheDao.delete(cache);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get cache object from memory, or from the cache storage if not loaded
     *
     * @param key 资源缓存对应的键即资源的cache url
     */
    public synchronized CacheObject getCache(String key) {
        if (key == null) {
            return null;
        }
        // A memory hit counts only if the referent is still reachable and isValid; otherwise the
        // stale entry is dropped and storage is consulted.
        if (loadedResource.containsKey(key)) {
            WeakReference<CacheObject> reference = loadedResource.get(key);
            CacheObject object = reference.get();
            if (object != null && object.isValid()) {// 在有效期内
                return object;
            } else {
                loadedResource.remove(key);
            }
        }
        CacheObject object = null;
        // get cache object from database
        byte[] data = readCache(key);
        if (data != null) {
            // Each storage hit builds a new CacheObject from the bytes and caches it for later
            // calls.
            object = new CacheObject(data);
            storeCacheObject(key, object);
        }
        return object;
    }

    /**
     * Forgets only the in-memory entry; the table row and any file stay.
     */
    public synchronized void removeLoadedResource(String key) {
        if (key != null) {
            loadedResource.remove(key);
        }
    }

    /**
     * remove local resource
     *
     * @param key        资源缓存对应的键即资源的cache url
     * @param delFromSdk 是否删除对应的缓存资源,即缓存数据库对应的记录和对应的缓存资源文件
     */
    public synchronized void removeLocalResource(String key, boolean delFromSdk) {
        if (key != null) {
            // remove from memory cache
            loadedResource.remove(key);
            // remove from sdcard
            if (delFromSdk) {
                // removeCacheRow is synchronized on this same instance, so the nested call reuses
                // the lock already held.
                removeCacheRow(key);
            }

        }
    }

    /**
     * store data
     *
     * @param key  资源缓存对应的键即资源的cache url
     * @param data 需要缓存的资源数据
     */
    public void setLocalResource(String key, byte[] data) {
        if (data != null && data.length > 0) {
            // writeCache repeats this check and also rejects a null or empty key.
            writeCache(key, data);
        }
    }

    /**
     * store data
     *
     * @param key      资源缓存对应的键即资源的cache url
     * @param resource 需要缓存的资源数据，目前支持的类型有byte[] String Bitmap
     * @param saveFile 是否缓存到数据库
     * @param storeIn  是否缓存到内存
     */
    public void setLocalResource(String key, Object resource, boolean saveFile, boolean storeIn) {
        if (key == null || resource == null) {
            return;
        }

        // byte[] resources use the byte-array CacheObject constructor; any other type goes through
        // the Object constructor.
        if (storeIn) {// 保存到内存中
            if (resource instanceof byte[]) {
                storeCacheObject(key, new CacheObject((byte[]) resource));
            } else {
                CacheObject object = new CacheObject(resource);
                storeCacheObject(key, object);
            }
        }

        // Only Bitmap, String and byte[] are persisted; other types are kept only in memory, and
        // only when storeIn is set.
        if (saveFile) {// 缓存到数据库
            if (resource instanceof Bitmap) {
                byte[] data = BitmapUtil.bitmap2Bytes((Bitmap) resource, 100);
                writeCache(key, data);
            } else if (resource instanceof String) {
                // String bytes use the platform default charset, so readers must decode with the
                // same one.
                byte[] data = ((String) resource).getBytes();
                writeCache(key, data);
            } else if (resource instanceof byte[]) {
                writeCache(key, (byte[]) resource);
            }
        }
    }

    /**
     * Static nested class, so it reaches the handler through its explicit field rather than an
     * implicit outer reference.
     */
    private static class CleanCacheTask extends AsyncTask<Long, Void, Void> {

        private CacheHandler cacheHandler;

        public CleanCacheTask(CacheHandler cacheHandler) {
            this.cacheHandler = cacheHandler;
        }

        @Override
        protected Void doInBackground(Long... params) {
            try {
                // Only the first argument is used; cleanCache passes exactly one.
                cacheHandler.doCleanCache(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private CleanCacheTask mCleanCacheTask;

    public synchronized void cleanCache(long compactSize) {
        // A new task starts only when none exists or the last one has FINISHED, so a pending or
        // running clean turns this call into a no-op.
        if (mCleanCacheTask == null || mCleanCacheTask.getStatus() == AsyncTask.Status.FINISHED) {
            mCleanCacheTask = new CleanCacheTask(this);
            mCleanCacheTask.execute(compactSize);
        }
    }

    private CleanAllCacheTask mCleanAllCacheTask;

    public synchronized void cleanAll() {
        // Same single-task rule as cleanCache, tracked separately, so a trim and a full wipe can
        // overlap.
        if (mCleanAllCacheTask == null || mCleanAllCacheTask.getStatus() == AsyncTask.Status.FINISHED) {
            mCleanAllCacheTask = new CleanAllCacheTask(this);
            mCleanAllCacheTask.execute();
        }
    }

    private static class CleanAllCacheTask extends AsyncTask<Void, Void, Void> {
        private CacheHandler cacheHandler;

        public CleanAllCacheTask(CacheHandler cacheHandler) {
            this.cacheHandler = cacheHandler;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                cacheHandler.doCleanAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Free bytes on the data partition: block size times available blocks, held in longs so the
     * product cannot overflow int.
     */
    private long getCacheSizeOnBoard() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Sum of recorded contentLength over all rows, counting inline and file-backed payloads alike;
     * any failure, such as an empty table with no sum to parse, leaves 0.
     */
    public long getDataBaseSize() {
        long size = 0;
        StringBuffer sql = new StringBuffer("select sum(contentLength) from idea_cache");
        try {
            GenericRawResults<String[]> result = mCacheDao.queryRaw(sql.toString(), new String[0]);
            size = Long.parseLong(result.getResults().get(0)[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * true selects the newest alterTime, false the oldest; 0 when the query fails.
     */
    public long queryAlterTime(boolean flag) {
        long time = 0;
        StringBuffer sql = new StringBuffer("select ");
        if (flag) {
            sql.append("max(alterTime) ");
        } else {
            sql.append("min(alterTime) ");
        }
        sql.append("from idea_cache");
        try {
            GenericRawResults<String[]> result = mCacheDao.queryRaw(sql.toString(), new String[0]);
            time = Long.parseLong(result.getResults().get(0)[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Two passes: files of file-backed rows in the range are deleted first, then every row in the
     * range, inline or not; BETWEEN includes both ends.
     */
    private void cleanExpiredData(long minTime, long maxTime) {
        try {

            QueryBuilder<Cache, Integer> query = mCacheDao.queryBuilder();
            query.where().between("alterTime", minTime, maxTime).and().eq("flag", false);
            PreparedQuery<Cache> pq = query.prepare();
            List<Cache> list = mCacheDao.query(pq);
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    removeFile(list.get(i).key + CACHE_FILE_EXTNAME);
                }
            }

            DeleteBuilder<Cache, Integer> delete = mCacheDao.deleteBuilder();
            delete.where().between("alterTime", minTime, maxTime);
            PreparedDelete<Cache> pd = delete.prepare();
            mCacheDao.delete(pd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void doCleanCache(long compactSize) {
        // 当前数据库存储的缓存大小

        long currentCacheSize = getDataBaseSize();
        int cacheLimitSize;

        // With an SD card or vast system memory the cap is 100 MB, otherwise 10 MB.
        boolean externalCondition = GlobalSetting.getInstance().isSDCardAvailable()
                || GlobalSetting.getInstance().isSystemMemoryVast();
        if (externalCondition) {
            // 外存储大
            cacheLimitSize = CACHE_LIMIT_SIZE_MAX_SDCARD;
        } else {
            // 手机存储大
            cacheLimitSize = CACHE_LIMIT_SIZE_MAX_INTERNAL;
        }

        // If less than 10 MB is free on the data partition, everything is wiped instead of
        // trimmed.
        if (getCacheSizeOnBoard() < CACHE_LIMIT_SIZE_MAX_INTERNAL) {
            // 手机剩余空间小于预设,清理全部缓存
            cleanAll();
            return;
        }

        // Trimming example: oldest alterTime 1000 and newest 3000 give centerTime 2000, so rows
        // touched from 1000 through 2000 go; that is the older half of the time span, not
        // necessarily half the rows.
        if (currentCacheSize >= cacheLimitSize) {
            // 当前缓存大小大于限制内存(sdcard/内存)

            // 执行缓存清除操作
            long maxAlterTime = queryAlterTime(true);
            long minAlterTime = queryAlterTime(false);

            // 清理较早的一半缓存
            long centerTime = (maxAlterTime - minAlterTime) / 2 + minAlterTime;
            cleanExpiredData(minAlterTime, centerTime);
        } else if (currentCacheSize >= CACHE_LIMIT_SIZE_MIN
                && compactSize <= CACHE_AVAILABLE_DISK_MEMORY) {
            // 执行缓存清除操作
            long maxAlterTime = queryAlterTime(true);
            long minAlterTime = queryAlterTime(false);

            // 清理较早的一半缓存
            long centerTime = (maxAlterTime - minAlterTime) / 2 + minAlterTime;
            cleanExpiredData(minAlterTime, centerTime);
        }
    }

    /**
     * Runs under FILE_LOCK, so the file helpers cannot read or write while the directories are
     * emptied.
     */
    public void doCleanAll() {
        synchronized (FILE_LOCK) {
            String cacheDir;
            mCachePath = createCachePath();
            cacheDir = mCachePath;
            File output = new File(cacheDir);
            String fileName[] = output.list();
            if (fileName != null) {
                for (int j = 0; j < fileName.length; j++) {
                    new File(output, fileName[j]).delete();
                }
            }
            // The emptied external directory is removed too; createCachePath recreates it on the
            // next file operation.
            output.delete();

            cacheDir = mContext.getCacheDir().getAbsolutePath();
            output = new File(cacheDir);
            fileName = output.list();
            // Internal cache entries are removed one level deep: a subdirectory's direct children
            // are deleted, then the subdirectory itself.
            if (fileName != null) {
                for (int j = 0; j < fileName.length; j++) {
                    File fileDir = new File(output, fileName[j]);
                    if (fileDir.isDirectory()) {
                        String fileList[] = fileDir.list();
                        if (fileList != null) {
                            for (int i = 0; i < fileList.length; i++) {
                                new File(fileDir, fileList[i]).delete();
                            }
                        }
                    }
                    fileDir.delete();
                }
            }
            try {
                // Rows are deleted after the files, so the table no longer points at any removed
                // file unless this step throws.
                List<Cache> cacheList = mCacheDao.queryForAll();
                mCacheDao.delete(cacheList);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return;
        }

    }

    /**
     * store cache data to memory
     *
     * @param key
     * @param object
     */
    private synchronized void storeCacheObject(String key, CacheObject object) {

        // Example: with 21 entries stored, adding another clears them all first, leaving only the
        // new one; the map never holds more than 21 entries.
        if (loadedResource.size() > MAX_CACHE_NUM) {

            try {
                for (String loadedKey : loadedResource.keySet()) {
                    WeakReference<CacheObject> reference = loadedResource.get(loadedKey);
                    // Clearing a reference only detaches it from the map; the object stays alive
                    // while something else still refers to it.
                    reference.clear();
                }
                loadedResource.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        WeakReference<CacheObject> reference = new WeakReference<CacheObject>(object);
        loadedResource.put(key, reference);

    }

    /**
     * release memory
     */
    public synchronized void releaseMemory() {
        try {
            for (String key : loadedResource.keySet()) {
                WeakReference<CacheObject> reference = loadedResource.get(key);
                reference.clear();
            }
            loadedResource.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // System.gc is only a request; the VM may ignore it.
        System.gc();
    }
}
