/*
 * Runs the feed cache requests: loadData picks a branch by a two-character request code, does the
 * database work, usually on a new thread, and reports the outcome to observers. Every branch does
 * its database work only inside synchronized (lock) and only while the user is logged in. When
 * logged out, writes are skipped but observers are still told, with an empty list for reads.
 * notifyObservers turns the request code into its reply code through observerTypes and calls each
 * observer whose key contains the request code. Most branches notify after their database work;
 * "20" and "24" notify first, on the caller's thread.
 */
package com.meltavex.mimi.android.fragment.feed.data;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.SparseArrayCompat;

import com.meltavex.mimi.android.data.dao.FeedDAO;
import com.meltavex.mimi.android.data.model.CircleFeedModel;
import com.meltavex.mimi.android.data.model.FriendFeedDBModel;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedDataManager {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final FeedDataManager instance = new FeedDataManager();
    /**
     * Request code to reply code: notifyObservers("30", item) calls onDataChanged("31", item). A
     * code not listed here reaches observers with a null type.
     */
    private static final Map observerTypes = new HashMap();
    /**
     * Held by every worker thread around its database calls, so cache reads and writes never
     * overlap; threads may still take it in a different order than loadData was called, so two
     * quick writes can land in either order.
     */
    Object lock = new Object();
    /**
     * A ConcurrentHashMap lets observers register or unregister on one thread while a worker
     * iterates in notifyObservers, without ConcurrentModificationException. It keeps one observer
     * per key, and a null key or observer throws NullPointerException.
     */
    private Map observers = new ConcurrentHashMap();
    
    
    static {
        observerTypes.put("50", "51");
        observerTypes.put("30", "31");
        observerTypes.put("40", "41");
        observerTypes.put("00", "01");
        observerTypes.put("10", "11");
        observerTypes.put("20", "21");
        // The friends list (FeedTypedFragment) keeps its own cache, FriendFeedDBModel.
        observerTypes.put("04", "05");
        observerTypes.put("24", "25");
        observerTypes.put("54", "55");
        // The circle lists (CircleFragment, CircleFeedFragment) keep theirs, CircleFeedModel.
        observerTypes.put("A0", "A1");
        observerTypes.put("B0", "B1");
        observerTypes.put("C0", "C1");
        observerTypes.put("E0", "E1");
        observerTypes.put("F0", "F1");
        
        // Called once with each flag value at class load, so both calls have run before any
        // loadData request reaches FeedDAO.
        FeedDAO.buildInsertSql(true);
        FeedDAO.buildInsertSql(false);
    }
    
    private FeedDataManager() {
        
    }

    public static FeedDataManager getInstance() {
        return instance;
    }
    
    /**
     * remove the observer by key

     * @param key
     */
    public final void unregisterObserver(String key) {
        observers.remove(key);
    }

    /**
     * add a observer

     * @param observer
     * @param key
     */
    public final void registerObserver(FeedDataObserver observer, String key) {
        // A second observer under the same key replaces the first.
        observers.put(key, observer);
    }

    public final void register(FeedDataObserver observer, String key) {
        registerObserver(observer, key);
    }

    /**
     * Other names of loadData, as the lists call it.
     */
    public final void postEvent(String type, Object... params) {
        loadData(type, params);
    }

    public final void sendRequest(String type, Object... params) {
        loadData(type, params);
    }

    /**
     * Sends item as the only parameter, so the type must be one whose branch reads params[0] as a
     * FeedItem: "30", "50", "54" or "F0".
     */
    public final void updateFeed(String type, FeedItem item) {
        loadData(type, item);
    }
    
    public final void notifyObservers(String source, Object... params) {
        // Runs on whichever thread calls it, the worker for most branches. Matching is by
        // substring: source "10" gives dest "11", and an observer registered under "0010" hears
        // both the "00" and the "10" replies.
        final String dest = (String) observerTypes.get(source);
        final Iterator entries = observers.entrySet().iterator();

        while (entries.hasNext()) {
            final Map.Entry entry = (Map.Entry) entries.next();
            String key = (String) entry.getKey();
            FeedDataObserver observer = (FeedDataObserver) entry.getValue();
            if (key.contains(source) && observer != null) {
                observer.onDataChanged(dest, params);
            }
        }
    }
    
    /**
     * Dispatches on type; a code matching no branch does nothing. Parameters are cast unchecked,
     * so a wrong shape throws ClassCastException or ArrayIndexOutOfBoundsException, on the
     * caller's thread for casts made before a thread starts. Each call starts its own new thread.
     */
    public final void loadData(final String type, Object... params) {
        if(type.equals("00")) {
            
            Thread t= new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // local cache
                    ArrayList items = new ArrayList();
                    synchronized (lock) {
                        if(UserInfo.getInstance().isLogin()) {
                            items = FeedDAO.getAllItems(AppInfo.getContext());
                        }
                    }
                  
                    notifyObservers(type, items);
                }
            });
            t.start();
            
        }
        else if (type.equals("10")) {
            final SparseArrayCompat contents = (SparseArrayCompat) params[0];
            // Both lists of the parsed page are written together, A first; either may be missing.
            ArrayList listA = (ArrayList) contents.get(FeedDataParser.KEY_LIST_A);
            ArrayList listB = (ArrayList) contents.get(FeedDataParser.KEY_LIST_B);
            final ArrayList datas = new ArrayList();
            if (listA != null) {
                datas.addAll(listA);
            }
            if (listB != null) {
                datas.addAll(listB); 
            }
            final boolean hasMore = (Boolean) params[1];
            Thread t=new Thread(new Runnable() {
                
                @Override
                public void run() {
                    synchronized (lock) {
                        // Bulk append first; only when appendItems returns false does it save item
                        // by item, passing true when getItem finds a stored row with the same
                        // feedId. Login is checked again before that loop.
                        if(UserInfo.getInstance().isLogin() && !FeedDAO.appendItems(datas)) {
                            if(UserInfo.getInstance().isLogin()) {
                                Context context = AppInfo.getContext();
                                for (FeedItem item : (ArrayList<FeedItem>) datas) {
                                    FeedDAO.saveItem(context, item, FeedDAO.getItem(context, item.feedId) != null);
                                }
                            }
                            
                        }
                    }
                    // Observers get the page and hasMore as received, not the merged list.
                    notifyObservers(type, contents, hasMore);
                }
            });
            t.start();
            
        }
        else if(type.equals("20")) {
            final SparseArrayCompat contents = (SparseArrayCompat) params[0];
            final ArrayList list = (ArrayList) contents.get(FeedDataParser.KEY_LIST_A);
            boolean hasMore = (Boolean) params[1];
            // Observers hear of the page synchronously, before the cache is rewritten, so a cache
            // read made at once may still see the old rows.
            notifyObservers(type, contents, hasMore);
            Thread t=new Thread(new Runnable() {
                
                @Override
                public void run() {
                    synchronized (lock) {
                        if(UserInfo.getInstance().isLogin()) {
                            // The whole cache is replaced by list A only; list B of the page is
                            // not stored.
                            FeedDAO.deleteAllItems(AppInfo.getContext());
                            FeedDAO.insertItemsBulk(AppInfo.getContext(), list);
                        }            
                    }
                }
            });
            t.start();
           
            
        }
        else if(type.equals("30")) {
            final FeedItem item = (FeedItem) params[0];
            Thread t = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    synchronized (lock) {
                        if(UserInfo.getInstance().isLogin()) {
                            // Saved with the flag false, while "50" saves with true; both then
                            // pass the same item to their observers.
                            FeedDAO.saveItem(AppInfo.getContext(), item, false);
                        }           
                    }
                    notifyObservers(type, item);
                }
            });
            t.start();
        }
        else if(type.equals("40")) {
            //delete
            final long feedId = (Long) params[0];
            // position plays no part in the delete; it is only passed on to "41" observers with
            // the feedId.
            final int position = (Integer) params[1];
            Thread t= new Thread(new Runnable() {
                
                @Override
                public void run() {
                    synchronized (lock) {
                        if(UserInfo.getInstance().isLogin()) {
                            FeedDAO.deleteItem(AppInfo.getContext(), feedId);
                        }            
                    }
                    notifyObservers(type, feedId, position);
                }
            });
            t.start();
            
        }
        else if (type.equals("04") || type.equals("24") || type.equals("54")) {
            // "24" carries the parsed page, refresh and has_more: observers hear it first, then
            // the cache is rewritten with the new items. "54" updates one stored item.
            final Uri uri = FriendFeedDBModel.getInstance().getUri();
            if (type.equals("24")) {
                notifyObservers(type, params);
            }
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    ArrayList items = new ArrayList();
                    synchronized (lock) {
                        if (UserInfo.getInstance().isLogin()) {
                            Context context = AppInfo.getContext();
                            if (type.equals("04")) {
                                items = FeedDAO.getAllItems(context, uri);
                            } else if (type.equals("24")) {
                                FeedDAO.deleteAllItems(context, uri);
                                // Only list A is stored, each item with the flag false, after the
                                // rows under uri are cleared.
                                ArrayList list = (ArrayList) ((SparseArrayCompat) params[0]).get(FeedDataParser.KEY_LIST_A);
                                for (FeedItem item : (ArrayList<FeedItem>) list) {
                                    FeedDAO.saveItem(context, item, false, uri);
                                }
                            } else {
                                FeedDAO.saveItem(context, (FeedItem) params[0], true, uri);
                            }
                        }
                    }
                    // "24" is left out here because its observers were told before the thread
                    // started.
                    if (type.equals("04")) {
                        notifyObservers(type, items);
                    } else if (type.equals("54")) {
                        notifyObservers(type, params[0]);
                    }
                }
            });
            t.start();
        }
        else if (type.matches("[ABCEF]0")) {
            // "A0" reads the circle cache; "B0" adds a page to it and "C0" replaces it with one
            // (both carry the page, refresh and has_more); "E0" deletes a feed (id, delete type);
            // "F0" updates one. Observers hear of each after the write, with the same params
            // ("A1": the cached items).
            final Uri uri = CircleFeedModel.getInstance().getUri();
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    // "A0" gets a fresh one-element array, so the cached list goes out as the only
                    // parameter (an empty list when logged out); every other code sends the
                    // caller's own params array unchanged.
                    Object[] result = type.equals("A0") ? new Object[] { new ArrayList() } : params;
                    synchronized (lock) {
                        if (UserInfo.getInstance().isLogin()) {
                            Context context = AppInfo.getContext();
                            if (type.equals("A0")) {
                                result[0] = FeedDAO.getAllItems(context, uri);
                            } else if (type.equals("E0")) {
                                // Deletes rows whose column a equals the feed id in params[0]; the
                                // delete type in params[1] is only passed on to observers.
                                context.getContentResolver().delete(uri, "a=?", new String[] { String.valueOf(params[0]) });
                            } else if (type.equals("F0")) {
                                FeedDAO.saveItem(context, (FeedItem) params[0], true, uri);
                            } else {
                                // Shared by "B0" and "C0", where "C0" clears the circle cache
                                // first; list A items are saved with the flag false and list B
                                // items with true.
                                if (type.equals("C0")) {
                                    FeedDAO.deleteAllItems(context, uri);
                                }
                                SparseArrayCompat page = (SparseArrayCompat) params[0];
                                for (FeedItem item : (ArrayList<FeedItem>) page.get(FeedDataParser.KEY_LIST_A)) {
                                    FeedDAO.saveItem(context, item, false, uri);
                                }
                                for (FeedItem item : (ArrayList<FeedItem>) page.get(FeedDataParser.KEY_LIST_B)) {
                                    FeedDAO.saveItem(context, item, true, uri);
                                }
                            }
                        }
                    }
                    notifyObservers(type, result);
                }
            });
            t.start();
        }
        else if(type.equals("50")) {
            final FeedItem item = (FeedItem) params[0];
            Thread t = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    synchronized (lock) {
                        if(UserInfo.getInstance().isLogin()) {
                            FeedDAO.saveItem(AppInfo.getContext(), item, true);
                        }           
                    }
                    notifyObservers(type, item);
                }
            });
            t.start();
        }
    }
}
