/*
 * Starts the Spring Boot application with scheduling enabled, which lets @Scheduled methods such
 * as the fifteen-second block-chain sync fire.
 */
package com.welnevik;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class DappleyJobApplication {

    public static void main(String[] args) {
        SpringApplication.run(DappleyJobApplication.class, args);
    }
}
