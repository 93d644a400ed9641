package com.welnevik.config.executor;

import java.util.concurrent.Executor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Enables @Async and runs AsyncService's calls on asyncServiceExecutor: a thread for each of the
 * four, since getNewTransactions and getNewEvent never return.
 */
@EnableAsync
@Configuration
public class ExecutorConfig {

    @Bean
    public Executor asyncServiceExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(4);
        executor.setThreadNamePrefix("async-service-");
        executor.initialize();
        return executor;
    }
}
