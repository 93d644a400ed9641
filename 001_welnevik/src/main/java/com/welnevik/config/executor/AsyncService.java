/*
 * Background jobs that fetch broadcast transactions and events, and jobs that process them.
 */
package com.welnevik.config.executor;

public interface AsyncService {

    void getNewTransactions();

    void syncBroadCastTransaction();

    void getNewEvent();

    void syncNewEvent();
}
