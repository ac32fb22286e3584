/*
 * Checks that the two CAT aspects and the client-call helper record transactions beneath a root
 * transaction, and that CatContext survives a JSON round trip. Each test opens a fresh root in
 * @Before and completes it in @After, so every assertion reads that root's children by index, in
 * call order. woven() builds a proxy that carries both aspects, and describe() flattens a message
 * tree into one string that can be compared.
 */
package com.pridador.bdk.performance.cat;

import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;
import com.pridador.bdk.performance.cat.annotations.Cat;
import com.pridador.bdk.performance.cat.annotations.CatIgnore;
import com.pridador.bdk.performance.cat.annotations.CoreCat;
import com.pridador.bdk.performance.cat.aspects.CatAspect;
import com.pridador.bdk.performance.cat.aspects.CoreCatAspect;
import com.pridador.bdk.performance.cat.context.CatContext;
import com.pridador.bdk.performance.cat.context.NullPigeonContext;
import com.pridador.bdk.performance.cat.context.PigeonContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;

import static org.junit.Assert.*;

public class CatTracingTest {

  public static class OrderService {
    @Cat
    public int count(int items) {
      return items;
    }

    @Cat(type = "Orders", name = "cancel")
    public void cancel() {
      throw new IllegalStateException("already shipped");
    }

    @CoreCat
    public String submit(String customer, @CatIgnore String token, int items) {
      return customer + items;
    }

    @CoreCat(name = "hidden")
    @CatIgnore
    public void audit(String secret) {
    }

    @CoreCat
    public String ship(Parcel parcel) {
      return "shipped";
    }
  }

  /**
   * getLabel always throws, so ship shows that an argument whose getter fails still lets the call
   * through, with empty data recorded.
   */
  public static class Parcel {
    public String getLabel() {
      throw new IllegalStateException("no label yet");
    }
  }

  private Transaction root;

  @Before
  public void openRoot() {
    // The aspects' transactions nest under this root, which is why the tests can find them at
    // root.getChildren().get(n).
    root = com.dianping.cat.Cat.newTransaction("Test", "root");
  }

  @After
  public void completeRoot() {
    root.complete();
  }

  private static OrderService woven() {
    AspectJProxyFactory factory = new AspectJProxyFactory(new OrderService());
    // Asks for a subclass proxy of OrderService itself, so getProxy can be returned as
    // OrderService.
    factory.setProxyTargetClass(true);
    factory.addAspect(CatAspect.class);
    factory.addAspect(CoreCatAspect.class);
    return factory.getProxy();
  }

  /**
   * Renders type|name|status|data, adds "|open" for an incomplete message, then appends the
   * children in brackets, recursively. For example, a completed child with status "0" and empty
   * data gives "OrderService|count|0|".
   */
  private static String describe(Message message) {
    List<String> children = new ArrayList<>();
    if (message instanceof Transaction) {
      for (Message child : ((Transaction) message).getChildren()) {
        children.add(describe(child));
      }
    }
    return message.getType() + "|" + message.getName() + "|" + message.getStatus() + "|" + message.getData()
        + (message.isCompleted() ? "" : "|open") + (children.isEmpty() ? "" : children.toString());
  }

  @Test
  public void catAspectRecordsTransactions() {
    OrderService service = woven();
    assertEquals(3, service.count(3));
    try {
      service.cancel();
      fail();
    } catch (IllegalStateException expected) {
    }
    // A bare @Cat takes the simple class name as the type and the method name as the name, and
    // success shows as status "0".
    assertEquals("OrderService|count|0|", describe(root.getChildren().get(0)));
    // The exception's class name becomes the status, while the exception itself still reached the
    // caller at the try above.
    assertEquals("Orders|cancel|java.lang.IllegalStateException|", describe(root.getChildren().get(1)));
  }

  @Test
  public void coreCatAspectRecordsArgumentsExceptIgnoredOnes() {
    OrderService service = woven();
    assertEquals("ann2", service.submit("ann", "t0ken", 2));
    service.audit("secret");
    // @CoreCat gives type "Core" and name Class.method, with a nested child of the same name whose
    // data holds name=value pairs, each ending in '&'. Strings are quoted, and the @CatIgnore
    // token is left out.
    assertEquals("Core|OrderService.submit|0|[Core|OrderService.submit|0|customer=\"ann\"&items=2&]",
        describe(root.getChildren().get(0)));
    // @CatIgnore on the method drops all data, and the given name replaces Class.method.
    assertEquals("Core|hidden|0|", describe(root.getChildren().get(1)));
    assertEquals("shipped", service.ship(new Parcel()));
    // Parcel's throwing getter leaves the data empty, and the call still returns "shipped".
    assertEquals("Core|OrderService.ship|0|", describe(root.getChildren().get(2)));
  }

  @Test
  public void pigeonCallIsTracedUntilComplete() {
    // The expected tree takes the protocol from the argument, the host as the server with the
    // query as its data, the port, the app from serverDomain in the JSON, and an AppFormatError
    // child for the null app string.
    PigeonContext context = CatHelper.logPigeonCallClient("orders.internal:8080/orders/get?id=7", "rest");
    context.logRemoteApp("{\"serverDomain\":\"order-service\"}");
    context.logRemoteApp((String) null);
    context.tranSuccess();
    context.complete();
    String call = describe(root.getChildren().get(0));
    assertTrue(call, call.startsWith("PigeonCall|/orders/get|0|"));
    assertTrue(call, call.contains("[PigeonCall.protocol|rest|0|, PigeonCall.server|orders.internal|0|id=7, PigeonCall.port|8080|0|, "));
    assertTrue(call, call.endsWith(", PigeonCall.app|order-service|0|, PigeonCall.AppFormatError|http://orders.internal:8080/orders/get?id=7|0|]"));
    assertNotNull(context.getContext().getProperty(com.dianping.cat.Cat.Context.CHILD));

    // With a null protocol, the scheme comes from the URL. tranFailed sets the status to the
    // exception's class name.
    PigeonContext failed = CatHelper.logPigeonCallClient("https://pay.internal/pay", null);
    failed.tranFailed(new IllegalStateException("timeout"));
    failed.complete();
    assertTrue(describe(root.getChildren().get(1)).startsWith("PigeonCall|/pay|java.lang.IllegalStateException|"));
    assertTrue(describe(root.getChildren().get(1)).contains("PigeonCall.protocol|https|"));

    // A URL containing a space gives a NullPigeonContext, whose complete adds nothing, so the root
    // keeps two children.
    PigeonContext unparsable = CatHelper.logPigeonCallClient("http://bad host/x", "http");
    assertTrue(unparsable instanceof NullPigeonContext);
    unparsable.complete();
    assertEquals(2, root.getChildren().size());
  }

  @Test
  public void catContextRoundTripsThroughJson() {
    CatContext context = new CatContext();
    context.addProperty("_catRootMessageId", "app-0a000001-1");
    // toString produces JSON that fromJson accepts. Malformed JSON gives null instead of throwing.
    CatContext copy = CatContext.fromJson(context.toString());
    assertEquals("app-0a000001-1", copy.getProperty("_catRootMessageId"));
    assertNull(CatContext.fromJson("{not json"));
  }
}
