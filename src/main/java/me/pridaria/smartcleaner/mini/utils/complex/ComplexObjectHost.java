package me.pridaria.smartcleaner.mini.utils.complex;

/**
 * 该接口用来约束manager应该实现的方法。
 */

public interface ComplexObjectHost extends ComplexObject {
}
