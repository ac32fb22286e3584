package com.pridador.bdk.json;

/**
 * 泛型类型引用，用匿名子类捕获类型，例如 new TypeReference&lt;List&lt;String&gt;&gt;() {}
 */
public abstract class TypeReference<T> extends com.alibaba.fastjson.TypeReference<T> {
}
