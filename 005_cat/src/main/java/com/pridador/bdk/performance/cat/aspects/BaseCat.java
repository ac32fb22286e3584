package com.pridador.bdk.performance.cat.aspects;

import com.alibaba.fastjson.JSON;
import com.pridador.bdk.performance.cat.annotations.CatIgnore;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.CodeSignature;

/**
 * @ClassName BaseCat
 * @Description CAT 切面基类
 */
abstract class BaseCat {
    /**
     * Per-method cache of the argument indexes to record. A null value marks a method with nothing
     * to record. The map is static, shared by all aspect instances and synchronized, as methods
     * are first met on several threads at once.
     */
    protected static Map<Method, List<Integer>> recordArgsMap = Collections.synchronizedMap(new HashMap<>());

  /**
   * Get argument string
   * @param methodInfo Method info
   * @return Recorded arguments as name=json pairs, or null if none are recorded
   */
  protected String getArgsString(ProceedingJoinPoint point, Method methodInfo) {
    List<Integer> recordArgsIndex = getRecordArgsIndex(methodInfo);
    if (recordArgsIndex == null) {
      return null;
    }
    CodeSignature codeSignature = (CodeSignature) point.getSignature();
    StringBuilder builder = new StringBuilder();
    Object[] args = point.getArgs();
    if (codeSignature != null) {
      String[] names = codeSignature.getParameterNames();
      for (int i : recordArgsIndex) {
        // Every pair ends with '&', so the result keeps a trailing '&', for example
        // id=5&name="a"&.
        builder.append(names[i]).append('=').append(JSON.toJSONString(args[i])).append('&');
      }
    } else {
      for (int i : recordArgsIndex) {
        builder.append("arg").append(i).append('=').append(JSON.toJSONString(args[i])).append('&');
      }
    }
    return builder.toString();
  }

  /**
   * Get index of args
   * @param methodInfo Method info
   * @return List index of args
   */
  protected List<Integer> getRecordArgsIndex(Method methodInfo) {
    // Uses containsKey rather than get, because a cached null still means the method was already
    // examined.
    if (recordArgsMap.containsKey(methodInfo)) {
      return recordArgsMap.get(methodInfo);
    }
    // @CatIgnore on the method suppresses every argument.
    if (methodInfo.getAnnotation(CatIgnore.class) != null) {
      recordArgsMap.put(methodInfo, null);
      return null;
    }
    Annotation[][] annotations = methodInfo.getParameterAnnotations();
    List<Integer> recordArgsIndex = new ArrayList<>();
    for (int i = 0; i < annotations.length; i++) {
      Annotation[] annotation = annotations[i];
      // A parameter is recorded unless it carries @CatIgnore. Other annotations do not exclude it.
      if (annotation.length == 0 || !Arrays.stream(annotation).anyMatch(an -> an.annotationType().equals(CatIgnore.class))) {
        recordArgsIndex.add(i);
      }
    }
    // Returns null rather than an empty list, so callers can skip logging with a single null
    // check.
    if (recordArgsIndex.size() == 0) {
      recordArgsIndex = null;
    }
    if (!recordArgsMap.containsKey(methodInfo)) {
      recordArgsMap.put(methodInfo, recordArgsIndex);
    }
    return recordArgsIndex;
  }

  /**
   * 处理
   * @param point 切点
   * @param tran CAT
   * @return Object
   */
  protected Object processWithCatCatch(ProceedingJoinPoint point, Transaction tran) throws Throwable {
    Object response;
    try {
      response = point.proceed();
      tran.setStatus(Message.SUCCESS);
    } catch (Exception ex) {
      tran.setStatus(ex);
      throw ex;
    } finally {
      // Runs on both success and failure, so the transaction is always closed.
      tran.complete();
    }
    return response;
  }

}
