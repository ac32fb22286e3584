package com.pridador.bdk.performance.cat;

import com.pridador.bdk.logging.LogInfo;
import com.pridador.bdk.logging.spi.Logger;
import com.pridador.bdk.performance.cat.context.CatContext;
import com.pridador.bdk.performance.cat.context.PigeonContext;
import com.dianping.cat.Cat;
import com.dianping.cat.message.Message;
import com.dianping.cat.message.Transaction;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * @ClassName CatHelper
 * @Description Wrap log methods for trace logging
 */
public class CatHelper {

  private static final String HTTP_PREFIX = "http://";

  private static final String HTTPS_PREFIX = "https://";

  private static final String PRIDADOR_PREFIX = "pridador://";

  private static final Pattern protocolPattern = Pattern.compile("^[a-z0-9]+\\://", Pattern.CASE_INSENSITIVE);

  private static final Logger logger = LogInfo.getLogger(CatHelper.class);


  /**
   * Log Pigeon call client
   * @param url Callback API
   * @param protocol Service protocol
   * @return PigeonContext
   */
  public static PigeonContext logPigeonCallClient(String url, String protocol) {
    // URLs without a scheme are treated as http
    if (!url.startsWith(HTTP_PREFIX) && !url.startsWith(PRIDADOR_PREFIX) && !url.startsWith(HTTPS_PREFIX) && !protocolPattern.matcher(url).find()) {
      url = HTTP_PREFIX + url;
    }
    try {
      URI uri = new URI(url);
      return logPigeonCallClient(uri, protocol);
    } catch (URISyntaxException e) {
      logger.error(String.format("url format error, url: %s, protocol: %s", url, protocol), e);
    }
    // Reached only when the URL cannot be parsed; no transaction has been opened in that case.
    return PigeonContext.nullValue();
  }

  /**
   * Log Pigeon call client
   * @param uri Callback API
   * @param protocol Service protocol, the URI scheme is used when null
   * @return PigeonContext
   */
  public static PigeonContext logPigeonCallClient(URI uri, String protocol) {
    Cat.Context catContext = new CatContext();
    // The transaction is not completed here; it is passed on in the returned PigeonContext.
    Transaction tran = Cat.newTransaction(BCatConstants.TYPE_PIGEON_CALL, uri.getPath());

    Cat.logEvent(BCatConstants.TYPE_PIGEON_PROTOCOL, protocol == null ? uri.getScheme(): protocol);
    Cat.logEvent(BCatConstants.TYPE_PIGEON_CALL_SERVER, uri.getHost(), Message.SUCCESS, uri.getQuery());
    // getPort() returns -1 when the URI has no explicit port, so "-1" is logged.
    Cat.logEvent(BCatConstants.TYPE_PIGEON_CALL_PORT, Integer.toString(uri.getPort()));
    // Fills catContext with the message ids that let the callee link its trace to this call.
    Cat.logRemoteCallClient(catContext);
    return new PigeonContext(catContext, tran, uri.toString());
  }

}
