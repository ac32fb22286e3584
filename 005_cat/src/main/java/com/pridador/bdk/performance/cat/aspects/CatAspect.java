/*
 * Wraps each executed method annotated with Cat in a CAT transaction, taking the type and name
 * from the annotation or from the class and method. BaseCat's processWithCatCatch then runs the
 * method and sets success or the thrown exception as the status. It completes the transaction even
 * when the method throws.
 */
package com.pridador.bdk.performance.cat.aspects;

import com.pridador.bdk.performance.cat.annotations.Cat;
import com.dianping.cat.message.Transaction;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * @ClassName CatAspect
 * @Description 记录类，方法自定义CAT
 */
@Aspect
public class CatAspect extends BaseCat {

  @Around(value = "@annotation(com.pridador.bdk.performance.cat.annotations.Cat) && execution(* *(..))")
  public Object doAction(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
    MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
    Cat catAnno = signature.getMethod().getAnnotation(Cat.class);
    String type = catAnno.type();
    String name = catAnno.name();
    if (type.isEmpty()) {
      // For example, a bare Cat on OrderService.pay gives type OrderService and name pay.
      type = signature.getMethod().getDeclaringClass().getSimpleName();
    }
    if (name.isEmpty()) {
      name = signature.getMethod().getName();
    }
    Transaction t = com.dianping.cat.Cat.newTransaction(type, name);
    return processWithCatCatch(proceedingJoinPoint, t);
  }

}
