/*
 * Wires the metrics object graph through lazy properties, so each part is built on first use and
 * then shared. Reading client pulls in the interactor, which in turn builds the uploader,
 * processor, storage and HTTP sender. One SSL socket factory serves both the endpoint config
 * client and the API client. One user-id source feeds both the config request and the event
 * writer. The class casts itself to MetricsComponentsImpl to get its trust manager, so it only
 * works as that subclass.
 */
package ru.rustore.sdk.metrics.internal

import android.content.Context
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import ru.rustore.sdk.metrics.MetricsClient

@Suppress("LocalVariableName", "PrivatePropertyName")
internal abstract class MetricsComponents(
    private val context: Context
) {

    /**
     * Each Initializer passed to lazy serves as its () -> T producer.
     */
    private val dispatcher by lazy(DispatcherInitializer)
    private val logger by lazy(LoggerInitializer)
    private val storage by lazy { UserIdStorage(context) }
    private val encoder by lazy(EncoderInitializer)
    private val batchBuilder by lazy {
        EventBatchBuilder(EventEntityMapper(), EventParamsMapper(), encoder, EventDtoMapper())
    }
    private val eventStorage by lazy { EventStorage(context, batchBuilder) }
    private val eventRepository by lazy { EventRepository(eventStorage, logger) }
    private val sessionStore by lazy(SessionStoreInitializer)
    private val deviceInfoProvider by lazy(DeviceInfoInitializer)
    private val eventProcessor by lazy {
        EventProcessor(eventRepository, sessionStore, deviceInfoProvider, logger)
    }

    private val sslSocketFactory by lazy {
        // The context trusts only the subclass's trust manager. The null key managers and null
        // SecureRandom fall back to the platform defaults.
        SSLContext.getInstance("TLSv1.2")
            .apply {
                init(
                    null,
                    arrayOf<TrustManager>((this@MetricsComponents as MetricsComponentsImpl).trustManager),
                    null
                )
            }
            .socketFactory
    }
    private val userIdSource by lazy {
        UserIdDataSource(storage, UserIdGenerator())
    }
    private val urlResolver by lazy {
        StatsEndpointResolver(
            EndpointConfigClient(sslSocketFactory, logger, userIdSource)
        )
    }
    private val httpSender by lazy {
        HttpEventSender(
            MetricsApiClient(urlResolver, EventBatchSerializer(), logger, sslSocketFactory)
        )
    }
    private val systemInfo by lazy { SystemInfoProvider(context) }
    private val eventWriter by lazy {
        EventWriter(userIdSource, AppInfoProvider(context), httpSender, systemInfo)
    }
    private val eventQueue by lazy { EventQueue(eventProcessor, eventWriter) }
    /**
     * The queue, saver and uploader share the same eventProcessor instance, and the queue and
     * saver also share the same eventWriter.
     */
    private val eventSaver by lazy { EventSaver(eventProcessor, eventWriter, logger) }
    private val metricsUploader by lazy { MetricsUploader(eventProcessor, eventQueue, eventSaver) }
    private val sessionMetadata by lazy(SessionMetadataInitializer)
    private val preferencesStore by lazy { PreferencesStore(context, sessionMetadata) }

    //api
    internal val client by lazy {
        // The first read of client builds every dependency below it, and later reads return the
        // same instance.
        MetricsClient(
            MetricsInteractor(
                metricsUploader,
                PendingEventsSource(eventProcessor),
                preferencesStore,
                dispatcher,
                logger
            )
        )
    }
}
