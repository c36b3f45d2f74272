package app.ui.callbacks;

/**
 * Слушатель событий панели транспорта на карте
 */

public interface TransportCardListener {
    /**
     * Сообщает о смене состояния панели транспорта:
     * false — панель показана, true — панель убрана
     * @param visibility видимость
     */
    void setCardVisible(boolean visibility);

    /**
     * Показать статус
     * @param status сообщение
     */
    void showStatus(String status);
}
