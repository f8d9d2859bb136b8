package jes;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * JES BSYS 启动类
 */
@SpringBootApplication
@MapperScan({"jes.ioc.dao", "jes.subsystem.dao"})
public class JesApplication {

	public static void main(String[] args) {
		SpringApplication.run(JesApplication.class, args);
	}
}
