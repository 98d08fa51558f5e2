/*
 * Starts the whole application on a random port and calls its HTTP endpoints through
 * TestRestTemplate, checking each reply against state read directly from the database, Redis and
 * RabbitMQ. The tests share that live state, so each clears or reads what it depends on first.
 */
package com.alrarel.app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PerformanceControllerTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    private String get(String path) {
        return rest.getForObject(path, String.class);
    }

    @Test
    void leakGrowsByOneMegabytePerCall() {
        // Stripping every non-digit turns "Current Leak Size: 3MB" into 3, so the next call must
        // report 4MB.
        int first = Integer.parseInt(get("/leak").replaceAll("\\D", ""));
        assertEquals("Current Leak Size: " + (first + 1) + "MB", get("/leak"));
    }

    @Test
    void whoamiAnswersHostname() {
        // An unset HOSTNAME concatenates as "null".
        assertEquals("I am Node: " + System.getenv("HOSTNAME"), get("/whoami"));
    }

    @Test
    void redisDbReadsDatabaseOnMissThenCache() {
        // Removing the key forces the first request to miss.
        redisTemplate.delete("order_count");
        jdbcTemplate.update("INSERT INTO orders () VALUES ()");
        // Counting after the insert gives the value the endpoint should read.
        Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM orders", Integer.class);
        assertEquals("Cache MISS (DB Read): " + count, get("/redis-db"));
        assertEquals("Cache HIT:" + count, get("/redis-db"));
    }

    @Test
    void mqMessageLandsInOrderQueue() {
        // Drains leftover messages so the one received below comes from this request.
        while (rabbitTemplate.receive("order_queue") != null) {
        }
        String sent = get("/mq");
        // Waits up to 5000 ms for the message.
        assertEquals("Message Sent: " + rabbitTemplate.receiveAndConvert("order_queue", 5000), sent);
    }
}
