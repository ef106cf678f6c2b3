package me.pridaria.smartcleaner.mini.utils.complex;

import android.content.Context;

/**
 * 有些类的初始化工作与类的构造函数(constructor)无关。例如， Unable(){}; Unable(V v){};
 * 这些类就是复杂对象，总之，有着非单例（自实现）的对象，这些类就都符合标准。
 */

public interface ComplexObject {
    /**
     * complexObject 初始化
     *
     * @return true 初始化成功
     */
    boolean onCreate(Context context);

    /**
     * destroy method
     */
    void destroy();
}
