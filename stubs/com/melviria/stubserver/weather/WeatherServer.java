/*
 * Stand-in for the weather service that the custom screens' weather element asks
 * (http://weather-service.example): a small HTTP server on a local port. It answers
 * /forecast/weather/getNearestWeather?...&latlng=<lat>,<lng> with the weather of the city nearest
 * to that point among the cities of its data file (cities.csv beside this file), in the JSON that
 * ScreenDataManager reads: head.result, weather.city, weather.currentWeather, weather.forecasts[].
 * Temperatures are in degrees Fahrenheit. Run: java com.melviria.stubserver.weather.WeatherServer
 * [port] [data file], then point the launcher's weather base URL setting at http://127.0.0.1:<port>.
 */
package com.melviria.stubserver.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {
	public static final String PATH = "/forecast/weather/getNearestWeather";

	/** One line of the data file. */
	private static final class City {
		double lat;
		double lng;
		String[] fields;
	}

	private final List<City> cities = new ArrayList<City>();
	private HttpServer server;

	/**
	 * Reads the data file: per line "city;country;lat;lng;" then the current weather
	 * "realTemp;status;statusType;windDirType;windStrength;humidity;high;low", then seven forecast
	 * days "status|statusType|windDirType|windForce|high|low". Lines starting with # are comments.
	 */
	public WeatherServer(File dataFile) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				City city = new City();
				city.fields = line.split(";");
				city.lat = Double.parseDouble(city.fields[2]);
				city.lng = Double.parseDouble(city.fields[3]);
				cities.add(city);
			}
		} finally {
			reader.close();
		}
	}

	/** Serves on the loopback address; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				boolean found = "GET".equals(exchange.getRequestMethod())
						&& exchange.getRequestURI().getPath().equals(PATH);
				byte[] bytes = (found ? answer(query == null ? "" : query) : "").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(found ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The answer to a query string: result 1 with the nearest city's weather, or result 0. */
	String answer(String query) throws IOException {
		double[] point = null;
		for (String pair : query.split("&")) {
			if (pair.startsWith("latlng=")) {
				String[] latlng = URLDecoder.decode(pair.substring(7), "UTF-8").split(",");
				try {
					point = new double[] { Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]) };
				} catch (RuntimeException e) {
					point = null;
				}
			}
		}
		City nearest = null;
		double best = Double.MAX_VALUE;
		for (City city : point == null ? new ArrayList<City>() : cities) {
			double d = distance(point[0], point[1], city.lat, city.lng);
			if (d < best) {
				best = d;
				nearest = city;
			}
		}
		if (nearest == null) {
			return "{\"head\":{\"result\":0}}";
		}
		String[] f = nearest.fields;
		StringBuilder json = new StringBuilder("{\"head\":{\"result\":1},\"weather\":{");
		json.append("\"city\":{\"city\":").append(quote(f[0])).append(",\"country\":").append(quote(f[1])).append("},");
		json.append("\"currentWeather\":{\"realTemp\":").append(f[4]).append(",\"status\":").append(quote(f[5]))
				.append(",\"statusType\":").append(f[6]).append(",\"windDirType\":").append(f[7])
				.append(",\"windStrengthInt\":").append(f[8]).append(",\"humidity\":").append(f[9])
				.append(",\"high\":").append(f[10]).append(",\"low\":").append(f[11]).append("},");
		json.append("\"forecasts\":[");
		for (int i = 12; i < f.length; i++) {
			String[] day = f[i].split("\\|");
			json.append(i > 12 ? "," : "").append("{\"status\":").append(quote(day[0])).append(",\"statusType\":")
					.append(day[1]).append(",\"windDirType\":").append(day[2]).append(",\"windForceInt\":")
					.append(day[3]).append(",\"high\":").append(day[4]).append(",\"low\":").append(day[5]).append("}");
		}
		json.append("]}}");
		return json.toString();
	}

	/** Great-circle distance in kilometres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File data = new File(args.length > 1 ? args[1] : "stubs/com/melviria/stubserver/weather/cities.csv");
		WeatherServer server = new WeatherServer(data);
		System.out.println("weather server on http://127.0.0.1:" + server.start(port));
		Thread.currentThread().join();
	}
}
