/*
 * Starts the Spring Boot application and registers a direct exchange, a queue and a binding
 * between them so RabbitMQ declares them at startup.
 */
package com.alrarel.app;

import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class AppApplication {
    public static void main(String[] args) {
        SpringApplication.run(AppApplication.class, args);
    }

    // 声明订单交换机、队列及其绑定
    @Bean
    public Declarables orderDeclarables() {
        DirectExchange exchange = new DirectExchange("order_exchange");
        Queue queue = new Queue("order_queue");
        // A direct exchange does no pattern matching, so only messages sent with exactly
        // order_routing_key reach order_queue.
        return new Declarables(exchange, queue, BindingBuilder.bind(queue).to(exchange).with("order_routing_key"));
    }
}
