package com.talvedor.player.GetterSetter;

public class EpgSource {

    private String name;
    private String url;
    private String lastUpdated;

    // Конструктор для новых источников, которые еще не обновлялись
    public EpgSource(String name, String url) {
        this.name = name;
        this.url = url;
        this.lastUpdated = ""; // Обновлений не было
    }
    // Конструктор со всеми полями
    public EpgSource(String name, String url, String lastUpdated) {
        this.name = name;
        this.url = url;
        this.lastUpdated = lastUpdated;
    }
    // Пустой конструктор
    public EpgSource() {}

    // --- Геттеры ---
    public String getName() { return name; }
    public String getUrl() { return url; }
    public String getLastUpdated() { return lastUpdated; }
    // --- Сеттеры ---
    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
    // --- Ключ: имя в нижнем регистре без пробелов ---
    public String getKey() {
        if (name == null || name.isEmpty()) {
            // Возвращаем пустую строку, если нет имени
            return "";
        }
        return name.toLowerCase().replaceAll("\\s+", "");
    }

    @Override
    public String toString() {
        return "EpgSource{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", lastUpdated='" + lastUpdated + '\'' +
                '}';
    }
}
