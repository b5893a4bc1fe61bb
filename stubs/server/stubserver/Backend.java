package stubserver;

/** Registers each area's endpoints on the stub server; one line an area. */
final class Backend {
    private Backend() {
    }

    static void register(StubServer server) {
        PhysicalCardBackend.register(server);
        PhotoUploads.register(server);
        QrCodeBackend.register(server);
        SimCardBackend.register(server);
        WalletBackend.register(server);
        WalletProvider.register(server);
        AdvertImages.register(server);
    }
}
