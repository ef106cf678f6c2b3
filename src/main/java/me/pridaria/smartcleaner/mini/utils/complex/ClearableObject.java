package me.pridaria.smartcleaner.mini.utils.complex;

/**
 * 所有可以被 destroyClearable() 清空的ComplexObject都要实现该接口
 */

public interface ClearableObject {
}
