package com.ixreno.ewrite.view;

/**
 * 用于接收具体信息的接口
 * @param <T>  需要有一个返回的实体类的泛型
 */
public interface IDetailView<T> {
    void getDetailSuccess(T t);
    /**
     * Failure callback; it carries no cause, only that the request failed.
     */
    void getDetailError();
}
