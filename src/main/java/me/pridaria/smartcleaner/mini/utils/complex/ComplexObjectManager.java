/*
 * Keeps a shared registry of ComplexObject instances, passing each the stored context through
 * onCreate before adding it and later calling destroy on it. getInstance creates the single
 * instance lazily. This manager's own onCreate must run first, or registered objects receive a
 * null context. destroyAll ends every registered object and destroyClearable only those that also
 * implement ClearableObject.
 */
package me.pridaria.smartcleaner.mini.utils.complex;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 这个单例类是用来管理ComplexObject的。通过该类，就可以将ComplexObject声明周期交由其托管。
 * 具体见getInstance()的注释。
 */

public class ComplexObjectManager implements ComplexObjectHost {
    /**
     * volatile lets double-checked locking hand a fully constructed instance to other threads.
     */
    static volatile ComplexObjectManager instance = null;
    /**
     * Keeps registration order, which destroy calls follow; it is touched only while holding the
     * instance lock.
     */
    private List<ComplexObject> objects = new LinkedList<>();
    // context
    private Context context;

    ComplexObjectManager() {
    }

    /**
     * 单例模式实现。对外提供此方法获得类的实例。
     * 什么叫复杂对象呢？
     *  1. 在一个类的中，其初始化并未放在构造方法，而是独立出来放在其他某个方法中。例如：V getComplexObject( Context );
     *  2. 该类中，含一个或者一个以上的非单例（自实现）的对象。那么它也可以叫做复杂对象，需要将这些引用赋值为null，使其能够被垃圾收集器搜集(避免内存泄露)。
     *  而当ComplexObjectManager::destroy()方法被调用时，以上说到的复杂对象的声明周期也随之结束。
     *  3. 当然也有一些不常驻内存，而是偶尔被调用的复杂对象，使用者可能还想随时将其销毁。那么这部分复杂对象，可以
     *   自己实现一个公共方法托管给ComplexObjectManager实例。当使用者想将其销毁时，只需调用即可。例如：Unable ComplexObject(){}; protected Unable(V a){};
     *   ComplexObjectManager.getInstance().register( new Unable( 'a' ){
     *      //实现ComplexObject一些重写的方法
     *      void destroy(){ };
     *   });
     *  并且你也可以自己清理所有可以被清理的由ComplexObjectManager托管的类：ComplexObjectManager.getInstance().destroyClearable();
     *
     * @return ComplexObjectManager instance
     */
    public static ComplexObjectManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (ComplexObjectManager.class) {
                if (null == instance) {
                    instance = new ComplexObjectManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void destroy() {
        // Registered objects are destroyed while the context is still set.
        this.destroyAll();

        this.context = null;
    }

    /**
     * 注册复杂对象 使其交由ComplexObjectManager进行托管
     *
     * @param complexObject complexObject
     */
    public void register(ComplexObject complexObject) {
        synchronized (this) {
            // A second registration of an equal object throws, and an object whose onCreate
            // returns false throws without being added.
            if (this.objects.contains(complexObject))
                throw new RuntimeException("ComplexObjectManager::register error: " + complexObject);

            if (false == complexObject.onCreate(this.getContext()))
                throw new RuntimeException("ComplexObjectManager::onComplexObjectCreate fail: " + complexObject);

            this.objects.add(complexObject);
        }
    }

    @Override
    public boolean onCreate(Context context) {
        this.context = context;
        return true;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 清空所有complexObject 并将complexObject完全释放 直到垃圾收集器搜集
     */
    public void destroyAll() {
        synchronized (this) {
            for (Iterator<ComplexObject> it = this.objects.iterator(); it.hasNext(); ) {
                ComplexObject complexObject = it.next();

                complexObject.destroy();

                // 从list中移除
                it.remove();
            }
        }
    }

    /**
     * 清空可以被清空的ComplexObject
     */
    public void destroyClearable() {
        synchronized (this) {
            for (Iterator<ComplexObject> it = this.objects.iterator(); it.hasNext(); ) {
                ComplexObject complexObject = it.next();

                // Objects that are not ClearableObject stay registered.
                if (!(complexObject instanceof ClearableObject))
                    continue;

                complexObject.destroy();

                it.remove();
            }
        }
    }
}
