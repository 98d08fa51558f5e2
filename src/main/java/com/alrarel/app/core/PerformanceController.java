/*
 * Exposes GET endpoints that each exercise one backing service: heap retention, a Redis cache over
 * a database count, RabbitMQ publishing and host-name reporting. The cache path reads Redis first
 * and queries the orders table only on a miss, then stores the count for 60 seconds.
 */
package com.alrarel.app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PerformanceController {

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    // 内存泄漏容器：故意占满内存
    private static List<byte[]> LEAK_CONTAINER = Collections.synchronizedList(new ArrayList<>());

    // 1. 模拟内存泄漏 (泄漏到 OOM)
    @GetMapping("/leak")
    public String leak() {
        try {
            byte[] bytes = new byte[1024 * 1024 * 1]; // 1MB
            LEAK_CONTAINER.add(bytes);
            // Each entry is exactly one 1 MB array, so the entry count equals megabytes, e.g. ten
            // calls report 10MB.
            return "Current Leak Size: " + LEAK_CONTAINER.size() + "MB";
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return "OOM Triggered!";
        }
    }

    // 2. 模拟 DB: 查 Redis，如果miss 查数据库并写入 Redis
    @GetMapping("/redis-db")
    public String redisDb() {
        String key = "order_count";
        String count = redisTemplate.opsForValue().get(key);

        if (count != null) {
            return "Cache HIT:" + count;
        }

        // Miss，读数据库
        Integer dbCount = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM orders", Integer.class);
        // A null count is not cached, so the next request misses again and rereads the database.
        if (dbCount!=null){
            // 写缓存，60 秒过期
            redisTemplate.opsForValue().set(key, dbCount.toString(), 60, TimeUnit.SECONDS);
        }

        return "Cache MISS (DB Read): " + dbCount;
    }

    // 3. 模拟 MQ
    @GetMapping("/mq")
    public String sendMq() {
        String msg = "Order_" + System.currentTimeMillis();
        // These names must match the binding declared in AppApplication, or the message reaches no
        // queue.
        rabbitTemplate.convertAndSend("order_exchange", "order_routing_key", msg);
        return "Message Sent: " + msg;
    }

    // 基础信息接口：返回环境变量 HOSTNAME
    @GetMapping("/whoami")
    public String whoami() {
        return "I am Node: " + System.getenv("HOSTNAME");
    }
}
