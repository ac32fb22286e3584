package com.pridador.bdk.performance.cat.aspects;

import com.pridador.bdk.performance.cat.annotations.CoreCat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.dianping.cat.message.internal.NullMessage;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * @ClassName CoreCatAspect
 * @Description
 *
 * Record code hotspots自定义CAT
 */
@Aspect
public class CoreCatAspect extends BaseCat {

  @Around(value = "@annotation(com.pridador.bdk.performance.cat.annotations.CoreCat) && execution(* *(..))")
  public Object doAction(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
    MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
    Method methodInfo = signature.getMethod();
    CoreCat catAnno = methodInfo.getAnnotation(CoreCat.class);
    String name = catAnno.name();
    if (name.isEmpty()) {
      String className = methodInfo.getDeclaringClass().getSimpleName();
      String methodName = methodInfo.getName();
      name = String.format("%s.%s", className, methodName);
    }
    // All hotspot transactions share the type "Core", and only the name tells them apart.
    Transaction t = com.dianping.cat.Cat.newTransaction("Core", name);
    // Only serialize arguments when CAT actually records the transaction
    if (!(t instanceof NullMessage)) {
      String args;
      try {
        args = getArgsString(proceedingJoinPoint, methodInfo);
      } catch (Exception e) {
        // Arguments that cannot be serialized are left out; the method still runs.
        args = null;
      }
      if (args != null) {
        // The arguments go into an event with the same type and name, status success, inside the
        // transaction.
        com.dianping.cat.Cat.logEvent("Core", name, Message.SUCCESS, args);
      }
    }
    // processWithCatCatch completes the transaction whether the method returns or throws.
    return processWithCatCatch(proceedingJoinPoint, t);
  }

}
