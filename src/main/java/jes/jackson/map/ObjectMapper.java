package jes.jackson.map;

/**
 * Jackson ObjectMapper(原平台的重打包名)
 */
public class ObjectMapper extends com.fasterxml.jackson.databind.ObjectMapper {
}
